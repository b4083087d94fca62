/*
 * Loads a tile map from a binary resource stream into layered tile images, a passability grid and
 * three lists of sprites, and draws it each frame together with the battle screen's units, effects
 * and damage numbers. parseMap reads the stream strictly in order. clear releases images and sets
 * needsReload, and rebuild later restores them from the stored sheet names. render clamps the
 * view, draws the visible tile window, then the sprite layers with actors merged by depth into a
 * cached drawOrder. The view position, the tile window and drawOrder are shared by loading,
 * centring and rendering, and sortNeeded must be set whenever actors or mid sprites change so the
 * cached order is rebuilt.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap extends ImageCache
{
	/**
	 * Grid width and height in tiles, read from the map stream; tiles and passable are both sized
	 * from them.
	 */
	public int cols;
	public int rows;
	private int layers;
	private Image cachedImage;
	private Animation overlay;
	/**
	 * Indexed [layer][row][col]; a null cell is an empty tile, and clear keeps the sprite objects
	 * while dropping their images.
	 */
	private ImageSprite[][][] tiles;
	/**
	 * Shared by every map; parseMap overwrites it with the second size integer from the stream,
	 * and all pixel and tile conversions in this class divide by it.
	 */
	public static int tileSize =16;
	public int widthPx;
	public int heightPx;
	private Vector entityList = new Vector(10, 10);
	/**
	 * Indexed [row][col]; isWalkable and isPassable treat any cell outside it as blocked.
	 */
	private boolean[][] passable;
	public String mapName;
	private BattleScreen battle;
	/**
	 * parseMap always sets this to an empty array, but render still passes it to drawAll.
	 */
	private Actor2[] foreground;
	private Actor2[] lowSprites;
	private Actor2[] midSprites;
	private Actor2[] highSprites;
	/**
	 * Moving blocks on the map; render sorts this linked list in place by Y whenever sortNeeded is
	 * set.
	 */
	public NodeList actors = new NodeList();
	private Vector triggers = new Vector(4, 4);
	/**
	 * Animated low and mid sprites whose action has a body box.
	 */
	public Vector interactives = new Vector(8, 8);
	/**
	 * Animated low and mid sprites whose action has an attack box.
	 */
	private Vector hazards = new Vector(8, 8);
	/**
	 * One entry per exit of the current map type, filled by loadLinks and scanned by checkLinks.
	 */
	private Unit[] warpLinks;
	private UiItem[] animations;
	public boolean fastDraw;
	/**
	 * Global switch that checkLinks tests before doing anything.
	 */
	public static boolean linkEnabled = false;
	private int counter = 0;
	/**
	 * Position in layerData[0] of the next byte passed to loadTexture. Each sheet load advances it
	 * first, so static sprites take the bytes after one slot per sheet; rebuild replays the same
	 * sequence, so each static sprite gets the same byte as at load while the list order stays the
	 * same.
	 */
	private int loadIndex;
	/**
	 * Set by clear and cleared by rebuild; rebuild returns early while it is false.
	 */
	private boolean needsReload;
	public int bgColor = 0;
	private byte[][] layerData;
	private String[] imageNames;
	/**
	 * World pixel position of the screen's top-left corner.
	 */
	public int viewX;
	public int viewY;
	/**
	 * Tile window covering the screen, derived from viewX and viewY; the end indices include the
	 * partly visible last column and row.
	 */
	private int tileStartX;
	private int tileStartY;
	private int bufferW;
	private int bufferH;
	private int tileEndX;
	private int tileEndY;
	/**
	 * When true, the next full render sorts the actors and rebuilds drawOrder; when false, render
	 * replays drawOrder.
	 */
	public boolean sortNeeded = true;
	/**
	 * Actors and mid sprites in the order last drawn; only the first drawCount entries are valid.
	 */
	private Actor2[] drawOrder;
	private int drawCount;
	/**
	 * Advanced by checkLinks each time a link leads into a city whose captured flag is false.
	 */
	public static int nextId;

	/**
	 * Only stores the battle screen; the grid and sprite lists stay null until loadMap parses a
	 * map.
	 */
	public TileMap(BattleScreen battleScreen)
	{
		battle = battleScreen;
	}

	/**
	 * Drops tile, sprite and effect images but keeps the grid, passability and sprite lists, so
	 * rebuild can restore the images later. It can run before any map is loaded, since the release
	 * loops only run when tiles exists.
	 */
	public final void clear()
	{
		cachedImage = null;
		if(tiles != null)
		{
			for(int i = 0; i < layers; i++)
			{
				for(int j = 0; j < cols; j++)
				{
					for(int k = 0; k < rows; k++)
						if(tiles[i][k][j] != null)
							tiles[i][k][j].image = null;

				}

			}

			// The sprite lists are assigned in the same parse as tiles, so they are non-null
			// whenever tiles is.
			for(int l = 0; l < lowSprites.length; l++)
				lowSprites[l].releaseSprites();

			for(int i1 = 0; i1 < midSprites.length; i1++)
				midSprites[i1].releaseSprites();

			for(int j1 = 0; j1 < highSprites.length; j1++)
				highSprites[j1].releaseSprites();

			for(MoveableBlock moveableblock = actors.head; moveableblock != null; moveableblock = moveableblock.next)
				moveableblock.releaseSprites();

		}
		super.clear();
		if(overlay != null)
		{
			overlay.dispose();
			overlay = null;
		}
		// Each effect is unloaded and removed from index 0 until the list is empty.
		while(0 < battle.effects.size())
		{
			((Effect)battle.effects.elementAt(0)).unload();
			battle.effects.removeElementAt(0);
		}

		// Lets the next rebuild reload everything it just released.
		needsReload = true;
	}

	/**
	 * Needs a loaded map, because tiles, passable and layerData are used without null checks.
	 * Afterwards actors is null, so parseMap, which calls actors.clear, cannot run on this object
	 * again.
	 */
	public final void dispose()
	{
		clear();
		for(int i = 0; i < tiles.length; i++)
			tiles[i] = null;

		tiles = null;
		for(int j = 0; j < passable.length; j++)
			passable[j] = null;

		passable = null;
		foreground = null;
		lowSprites = null;
		midSprites = null;
		highSprites = null;
		actors.clear();
		actors = null;
		warpLinks = null;
		animations = null;
		for(int k = 0; k < layerData.length; k++)
			layerData[k] = null;

		layerData = null;
	}

	/**
	 * Restores the images released by clear by cutting the sheets again and giving each tile
	 * sprite the image for its stored frameIndex. Static sprites reload through loadTexture with
	 * the same layerData bytes, and other sprites and every actor reload themselves. It then
	 * resets unit facings and clamps the view.
	 */
	public final void rebuild()
	{
		loadIndex = 0;
		if(!needsReload)
			return;
		// Tiles are numbered consecutively across sheets. Two sheets of 64x32 and 32x32 pixels
		// with tileSize 16 give 8 tiles (0 to 7) and 4 tiles (8 to 11), so tileTotals holds the
		// running totals {8, 12}.
		Image sheets[] = new Image[imageNames.length];
		int tileTotals[] = new int[imageNames.length];
		int i = 0;
		for(int j = 0; j < sheets.length; j++)
		{
			String s = (new StringBuffer()).append("/").append(imageNames[j]).toString();
			loadIndex++;
			sheets[j] = ResourceLoader.loadImage(s);
			int k = (sheets[j].getWidth()/tileSize)*(sheets[j].getHeight()/tileSize);
			tileTotals[j] = j != 0 ? tileTotals[j - 1] + k : k;
			i += k;
		}

		Image tileImages[] = new Image[i];
		for(int l = 0; l < tileTotals.length; l++)
		{
			int i1 = sheets[l].getWidth()/tileSize;
			int j2 = l != 0 ? tileTotals[l - 1] : 0;
			for(int j1 = j2; j1 < tileTotals[l]; j1++)
			{
				// Tiles are cut row by row. With 4 tiles per sheet row, tile 5 of the first sheet
				// lies at column 1, row 1, so its source rectangle starts at (16, 16).
				int k1 = ((j1 - j2) % i1)*tileSize;
				int l2 = ((j1 - j2) / i1)*tileSize;
				tileImages[j1] = Image.createImage(sheets[l], k1, l2, tileSize, tileSize, 0);
			}

		}

		for(int i2 = 0; i2 < layers; i2++)
		{
			// tiles is indexed [layer][row][col], so k2 runs over the columns and l1 over the rows.
			for(int k2 = 0; k2 < cols; k2++)
				for(int l1 = 0; l1 < rows; l1++)
					if(tiles[i2][l1][k2] != null && tiles[i2][l1][k2].frameIndex >= 0)
						tiles[i2][l1][k2].image = tileImages[tiles[i2][l1][k2].frameIndex];

		}

		// Also recreates the overlay animation, which clear disposed.
		computeBuffers();

		// Only the temporary array is emptied; each tile sprite keeps the image assigned above.
		for(int l2 = 0; l2 < i; l2++)
			tileImages[l2] = null;

		// Static image sprites are reloaded in low, mid, high order, the same order parseMap used,
		// so loadIndex reaches the same layerData bytes.
		for(int j3 = 0; j3 < lowSprites.length; j3++)
			if(lowSprites[j3] instanceof ImageEffect)
			{
				ImageEffect imageeffect = (ImageEffect)lowSprites[j3];
				imageeffect.image = loadTexture(imageeffect.imageName, layerData[0][loadIndex++]);
			} else
			{
				lowSprites[j3].reloadLevel();
			}

		for(int k3 = 0; k3 < midSprites.length; k3++)
			if(midSprites[k3] instanceof ImageEffect)
			{
				ImageEffect imageeffect1 = (ImageEffect)midSprites[k3];
				imageeffect1.image = loadTexture(imageeffect1.imageName, layerData[0][loadIndex++]);
			} else
			{
				midSprites[k3].reloadLevel();
			}

		for(int l3 = 0; l3 < highSprites.length; l3++)
			if(highSprites[l3] instanceof ImageEffect)
			{
				ImageEffect imageeffect2 = (ImageEffect)highSprites[l3];
				imageeffect2.image = loadTexture(imageeffect2.imageName, layerData[0][loadIndex++]);
			} else
			{
				highSprites[l3].reloadLevel();
			}

		// Moving blocks reload their own images.
		for(MoveableBlock moveableblock = actors.head; moveableblock != null; moveableblock = moveableblock.next)
			moveableblock.reloadLevel();

		// The third entry of the start position selects a facing. The player gets heroFacing and the
		// enemies get enemyFacing, so a case added here must set both values.
		int start[] = battle.getSpawnPoint();
		int facing = start[2];
		int heroFacing = facing;
		int enemyFacing = 0;
		switch(facing)
		{
		case 0:
			heroFacing = 0;
			enemyFacing = 11;
			break;

		case 1:
			heroFacing = 18;
			enemyFacing = 0;
			break;

		case 2:
			heroFacing = 36;
			enemyFacing = 33;
			break;

		case 3:
			heroFacing = 54;
			enemyFacing = 22;
			break;
		}
		// An unknown facing value leaves heroFacing equal to the raw value and enemyFacing at 0.
		battle.currentUnit().turnTo(heroFacing);
		// The current unit is made visible after the reload.
		battle.currentUnit().visible = true;
		// advance is called with the same facing as turnTo, and only when the unit has a sprite.
		if(battle.currentUnit().sprite != null)
			battle.currentUnit().sprite.advance(heroFacing, 1);
		// The enemies array may be absent, and then only the current unit is turned.
		if(battle.enemies != null)
		{
			for(int j5 = 0; j5 < battle.enemies.length; j5++)
			{
				battle.enemies[j5].turnTo(enemyFacing);
				if(battle.enemies[j5].sprite != null)
					battle.enemies[j5].sprite.advance(enemyFacing, 1);
			}

		}
		// The upper clamps run before the lower ones, so on a map narrower or shorter than the
		// screen the view ends at 0.
		if(viewX > widthPx - GameConstants.screenWidth)
			viewX = widthPx - GameConstants.screenWidth;
		if(viewY > heightPx - GameConstants.screenHeight)
			viewY = heightPx - GameConstants.screenHeight;
		if(viewX < 0)
			viewX = 0;
		if(viewY < 0)
			viewY = 0;
		// With viewX 40, screenWidth 240 and tileSize 16, the window runs from column 2 to column
		// 17.
		tileStartX = viewX / tileSize;
		tileStartY = viewY / tileSize;
		tileEndX = (viewX + GameConstants.screenWidth) / tileSize;
		tileEndY = (viewY + GameConstants.screenHeight) / tileSize;
		needsReload = false;
	}

	/**
	 * Appends ".map" when the name lacks it, resets the transition counters, repaints once and
	 * parses the stream with entity reading enabled.
	 */
	public final void loadMap(String name, int entryX, int entryY, boolean flag)
	{
		loadIndex = 0;
		if(!name.endsWith(".map"))
			name = (new StringBuffer()).append(name).append(".map").toString();
		mapName = name;
		DataInputStream datainputstream = ResourceLoader.openStream((new StringBuffer()).append("/").append(name).toString());
		System.out.println((new StringBuffer()).append("mapname======").append(name).toString());
		GameManager.transitionProgress = 0;
		GameManager.transitionTarget = 0;
		battle.game.repaintCanvas();
		// A fresh 512-byte table: the number of sheets plus static image sprites must stay below
		// 512, or loadTexture's index runs past its end.
		layerData = new byte[1][512];
		// A false flag makes parseMap read the entity records and centre the view on the hero.
		parseMap(datainputstream, false);
		// A failure to close the stream is ignored.
		try
		{
			datainputstream.close();
		}
		catch(IOException _ex) { }
	}

	/**
	 * Calls repaintCanvas once for each integer from transitionProgress up to, but not including,
	 * transitionTarget, so it does nothing while the target does not exceed the progress.
	 */
	private void pumpLoader()
	{
		for(int i = GameManager.transitionProgress; i < GameManager.transitionTarget; i++)
			battle.game.repaintCanvas();
	}

	/**
	 * The stream is read strictly in file order: sheet names, tile size, grid size, tile indexes,
	 * transforms, passability, three sprite layers, entities, foreground, animations and background
	 * colour. Reordering any read corrupts everything after it.
	 */
	private void parseMap(DataInputStream datainputstream, boolean flag)
	{
		// The old lists and images are released before anything is read, so a parse failure leaves
		// a partly built map.
		pumpLoader();
		triggers.removeAllElements();
		interactives.removeAllElements();
		hazards.removeAllElements();
		clear();
		pumpLoader();
		entityList.removeAllElements();
		actors.clear();
		pumpLoader();
		try
		{
			// The sheet count is one signed byte.
			imageNames = new String[datainputstream.readByte()];
			for(int i = 0; i < imageNames.length; i++)
				imageNames[i] = datainputstream.readUTF();

			// A string that is read and discarded to keep the stream position.
			datainputstream.readUTF();
			// Sheets are counted in cells of j by k pixels, but the tiles are cut with tileSize,
			// which ends up holding k.
			int j = datainputstream.readInt();
			int k = datainputstream.readInt();
			tileSize = j;
			tileSize = k;
			Image sheets[] = new Image[imageNames.length];
			int tileTotals[] = new int[imageNames.length];
			int l = 0;
			for(int i1 = 0; i1 < sheets.length; i1++)
			{
				String s1 = (new StringBuffer()).append("/").append(imageNames[i1]).toString();
				loadIndex++;
				sheets[i1] = ResourceLoader.loadImage(s1);
				// tileTotals holds the same running totals as in rebuild.
				l += (sheets[i1].getWidth()/j)*(sheets[i1].getHeight()/k);
				tileTotals[i1] = l;
			}

			cols = datainputstream.readInt();
			rows = datainputstream.readInt();
			// The layer count is a single byte.
			layers = datainputstream.readByte();
			widthPx = tileSize*cols;
			heightPx = tileSize*rows;
			// Every cell starts as null, which marks an empty tile.
			tiles = new ImageSprite[layers][rows][cols];
			Image tileImages[] = new Image[l];
			for(int j1 = 0; j1 < tileTotals.length; j1++)
			{
				int k1 = sheets[j1].getWidth()/tileSize;
				int l1 = j1 != 0 ? tileTotals[j1 - 1] : 0;
				for(int i2 = l1; i2 < tileTotals[j1]; i2++)
				{
					int j2 = ((i2 - l1) % k1)*tileSize;
					int k2 = ((i2 - l1) / k1)*tileSize;
					tileImages[i2] = Image.createImage(sheets[j1], j2, k2, tileSize, tileSize, 0);
				}

			}

			// Tile indexes are stored per layer with columns in the outer loop and rows in the
			// inner loop; a negative index leaves the cell empty, and any other index must be
			// below the total tile count l.
			for(int l2 = 0; l2 < layers; l2++)
			{
				for(int i3 = 0; i3 < cols; i3++)
				{
					for(int j3 = 0; j3 < rows; j3++)
					{
						int k3 = datainputstream.readInt();
						if(k3 >= 0)
							tiles[l2][j3][i3] = new ImageSprite(tileImages[k3], k3);
					}

				}


			}

			// The tile sprites keep their images; only the temporary array is emptied.
			for(int k4 = 0; k4 < l; k4++)
				tileImages[k4] = null;

			for(int l4 = 0; l4 < layers; l4++)
			{
				for(int i5 = 0; i5 < cols; i5++)
				{
					for(int j5 = 0; j5 < rows; j5++)
					{
						byte byte0 = datainputstream.readByte();
						// One transform byte per cell is always consumed, even for empty cells, to
						// keep the stream aligned.
						if(tiles[l4][j5][i5] != null)
							tiles[l4][j5][i5].setTransform(byte0);
					}

				}

			}

			// Passability uses the same column-major stream order but is stored [row][col].
			passable = new boolean[rows][cols];
			for(int i6 = 0; i6 < cols; i6++)
			{
				for(int j6 = 0; j6 < rows; j6++)
					passable[j6][i6] = datainputstream.readBoolean();

			}

			// An optional block of integer triples that is read only to skip it.
			if(datainputstream.readBoolean())
			{
				int k6 = datainputstream.readInt();
				for(int i7 = 0; i7 < k6; i7++)
				{
					datainputstream.readInt();
					datainputstream.readInt();
					datainputstream.readInt();
				}

			}
			// Each record starts with an animated flag. An animated record carries an action
			// number and a name; a static record carries a transform byte and an image name and
			// takes its texture through the next layerData byte. Both are followed by position,
			// size and effect type.
			int l6 = datainputstream.readInt();
			lowSprites = null;
			lowSprites = new Actor2[l6];
			for(int j7 = 0; j7 < l6; j7++)
			{
				boolean flag1 = datainputstream.readBoolean();
				Actor2 actor = null;
				if(flag1)
				{
					int l7 = datainputstream.readInt();
					String s2 = datainputstream.readUTF();
					actor = new AnimatedEffect();
					((AnimatedEffect)actor).load(s2, l7);
					if(((AnimatedEffect)actor).sprite.hasBodyBox(l7))
						interactives.addElement(actor);
					if(((AnimatedEffect)actor).sprite.hasAttackBox(l7))
						hazards.addElement(actor);
				} else
				{
					actor = new ImageEffect();
					((ImageEffect)actor).transform = datainputstream.readByte();
					((ImageEffect)actor).imageName = datainputstream.readUTF();
					((ImageEffect)actor).image = loadTexture(((ImageEffect)actor).imageName, layerData[0][loadIndex++]);
				}
				actor.index = j7;
				actor.posX = datainputstream.readInt();
				actor.posY = datainputstream.readInt();
				actor.width = datainputstream.readInt();
				actor.height = datainputstream.readInt();
				actor.effectType = datainputstream.readInt();
				lowSprites[j7] = actor;
				// A nonzero effect type is only valid on an animated record, since addQueued is
				// reached through a cast to AnimatedEffect.
				if(actor.effectType == 0)
					continue;
				addQueued((AnimatedEffect)actor, 0);
			}

			int i8 = datainputstream.readInt();
			midSprites = null;
			midSprites = new Actor2[i8];
			for(int k7 = 0; k7 < i8; k7++)
			{
				boolean flag2 = datainputstream.readBoolean();
				Actor2 actor1 = null;
				if(flag2)
				{
					int i9 = datainputstream.readInt();
					String s3 = datainputstream.readUTF();
					actor1 = new AnimatedEffect();
					((AnimatedEffect)actor1).load(s3, i9);
					// Animated mid and low sprites with a body box join interactives, and those
					// with an attack box join hazards; high sprites are never registered.
					if(((AnimatedEffect)actor1).sprite.hasBodyBox(i9))
						interactives.addElement(actor1);
					if(((AnimatedEffect)actor1).sprite.hasAttackBox(i9))
						hazards.addElement(actor1);
				} else
				{
					actor1 = new ImageEffect();
					((ImageEffect)actor1).transform = datainputstream.readByte();
					((ImageEffect)actor1).imageName = datainputstream.readUTF();
					((ImageEffect)actor1).image = loadTexture(((ImageEffect)actor1).imageName, layerData[0][loadIndex++]);
				}
				actor1.index = k7;
				actor1.posX = datainputstream.readInt();
				actor1.posY = datainputstream.readInt();
				actor1.width = datainputstream.readInt();
				actor1.height = datainputstream.readInt();
				actor1.effectType = datainputstream.readInt();
				midSprites[k7] = actor1;
				if(actor1.effectType == 0)
					continue;
				addQueued((AnimatedEffect)actor1, 1);
			}

			int j9 = datainputstream.readInt();
			highSprites = null;
			highSprites = new Actor2[j9];
			for(int l8 = 0; l8 < j9; l8++)
			{
				boolean flag3 = datainputstream.readBoolean();
				Actor2 actor2 = null;
				if(flag3)
				{
					int k9 = datainputstream.readInt();
					String s4 = datainputstream.readUTF();
					actor2 = new AnimatedEffect();
					((AnimatedEffect)actor2).load(s4, k9);
				} else
				{
					actor2 = new ImageEffect();
					((ImageEffect)actor2).transform = datainputstream.readByte();
					((ImageEffect)actor2).imageName = datainputstream.readUTF();
					((ImageEffect)actor2).image = loadTexture(((ImageEffect)actor2).imageName, layerData[0][loadIndex++]);
				}
				actor2.index = l8;
				actor2.posX = datainputstream.readInt();
				actor2.posY = datainputstream.readInt();
				actor2.width = datainputstream.readInt();
				actor2.height = datainputstream.readInt();
				actor2.effectType = datainputstream.readInt();
				highSprites[l8] = actor2;
				if(actor2.effectType == 0)
					continue;
				addQueued((AnimatedEffect)actor2, 2);
			}

			// Raising the target lets pumpLoader repaint the loading screen for the remaining
			// steps.
			GameManager.transitionTarget = 96;
			pumpLoader();
			// When flag is set, the entity records (14 bytes each) and object records are skipped
			// without creating any actors.
			if(flag)
			{
				datainputstream.skip(datainputstream.readInt()*14);
				skipObjects(datainputstream);
			} else
			{
				readEntities(datainputstream);
			}
			pumpLoader();
// When flag is set, the break skips the view centring.
label0:
			{
				GameManager.transitionTarget = 97;
				pumpLoader();
				// Foreground records are read only to skip them, and foreground stays empty.
				byte byte1 = datainputstream.readByte();
				foreground = new Actor2[0];
				for(int k8 = 0; k8 < byte1; k8++)
				{
					datainputstream.readUTF();
					datainputstream.readInt();
					datainputstream.readInt();
					datainputstream.readInt();
					datainputstream.readInt();
				}

				pumpLoader();
				// Runs after readEntities, so the background colour from the stream replaces the 0
				// that readEntities sets.
				readAnimations(datainputstream);
				GameManager.transitionTarget = 98;
				pumpLoader();
				battle.loadResources();
				pumpLoader();
				// Sized for every actor plus every mid sprite, matching what render writes into
				// it.
				drawOrder = new Actor2[actors.count + midSprites.length];
				sortNeeded = true;
				pumpLoader();
				computeBuffers();
				pumpLoader();
				if(flag)
					break label0;
				// The target view X depends on the hero's direction, and either branch of each
				// conditional yields the target itself, so the view jumps straight there. With
				// screenWidth 240 and the hero at x 300: direction 36 gives 300 - 160 = 140,
				// direction 54 gives 300 - 80 = 220, and any other gives 300 - 120 = 180.
				int l3 = viewX;
				MoveableBlock moveableblock = actors.findById(GameConstants.heroIndex);
				switch(moveableblock.getDirection())
				{
				case 36:
					int l5 = moveableblock.posX - (GameConstants.screenWidth/3 << 1) <= 0 ? 0 : moveableblock.posX - (GameConstants.screenWidth/3 << 1);
					l3 = l3 >= l5 ? l3 - (l3 - l5) : l3 + (l5 - l3);
					break;

				case 54:
					int i6 = moveableblock.posX - GameConstants.screenWidth/3 <= 0 ? 0 : moveableblock.posX - GameConstants.screenWidth/3;
					l3 = l3 >= i6 ? l3 - (l3 - i6) : l3 + (i6 - l3);
					break;

				default:
					int j4 = moveableblock.posX - (GameConstants.screenWidth >> 1) <= 0 ? 0 : moveableblock.posX - (GameConstants.screenWidth >> 1);
					l3 = l3 >= j4 ? l3 - (l3 - j4) : l3 + (j4 - l3);
					break;
				}
				// Vertically the hero is placed at mid-screen, never above the map top.
				int i5 = moveableblock.posY - (GameConstants.screenHeight >> 1) <= 0 ? 0 : moveableblock.posY - (GameConstants.screenHeight >> 1);
				// The right and bottom clamps come before the clamp to 0, so a map smaller than
				// the screen ends at 0.
				l3 = l3 >= widthPx- GameConstants.screenWidth? widthPx - GameConstants.screenWidth : l3;
				i5 = i5 >= heightPx - GameConstants.screenHeight ? heightPx - GameConstants.screenHeight : i5;
				setViewPosition(l3 <= 0 ? 0 : l3, i5 <= 0 ? 0 : i5);
			}
			pumpLoader();
			GameManager.transitionTarget = 99;
			pumpLoader();
		}
		catch(IOException _ex) { }
		// The target reaches 100 even when an IOException cut parsing short, because the exception
		// is swallowed.
		GameManager.transitionTarget = 100;
	}

	/**
	 * Each record holds an image name, world x and y as shorts, x and y periods as bytes and a
	 * behind flag; the background colour follows the last record.
	 */
	private void readAnimations(DataInputStream datainputstream)
		throws IOException
	{
		byte byte0 = datainputstream.readByte();
		animations = new UiItem[byte0];
		for(int i = 0; i < byte0; i++)
		{
			animations[i] = new UiItem(this);
			animations[i].imageName = datainputstream.readUTF();
			animations[i].image = ResourceLoader.loadImage((new StringBuffer()).append("/").append(animations[i].imageName).toString());
			animations[i].worldX = datainputstream.readShort();
			animations[i].worldY = datainputstream.readShort();
			animations[i].periodX = datainputstream.readByte();
			animations[i].periodY = datainputstream.readByte();
			animations[i].behind = datainputstream.readBoolean();
		}

		bgColor = datainputstream.readInt();
	}

	/**
	 * Reads past each object record: 12 bytes, a flag, a string, 4 bytes and a flag, all
	 * discarded.
	 */
	private static void skipObjects(DataInputStream datainputstream)
		throws IOException
	{
		int i = datainputstream.readInt();
		for(int j = 0; j < i; j++)
		{
			datainputstream.skip(12L);
			datainputstream.readBoolean();
			datainputstream.readUTF();
			datainputstream.skip(4L);
			datainputstream.readBoolean();
		}

	}

	/**
	 * Each record holds x, y, id, a mode byte and a direction byte. The record whose id equals the
	 * battle's hero index reuses the current unit and sets the hero positions; every other record
	 * becomes a new block appended to actors. It returns whether a hero record was found.
	 */
	private boolean readEntities(DataInputStream datainputstream)
		throws IOException
	{
		boolean flag = false;
		// The battle screen receives the list before it is filled.
		battle.setActors(actors);
		int i = datainputstream.readInt();
		for(int j = 0; j < i; j++)
		{
			int i1 = datainputstream.readInt();
			int j1 = datainputstream.readInt();
			int k1 = datainputstream.readInt();
			byte byte0 = datainputstream.readByte();
			byte byte1 = datainputstream.readByte();
			MoveableBlock moveableblock;
			if(k1 == battle.heroIndex)
			{
				moveableblock = battle.currentUnit();
				battle.setHeroPositions(i1, j1);
				flag = true;
			} else
			{
				moveableblock = new MoveableBlock(k1, battle.currentUnit(), battle.pathFinder);
				actors.add(moveableblock);
			}
			moveableblock.setPosition(i1, j1);
			moveableblock.setMode(byte0);
			moveableblock.setDirection(byte1);
		}

		// The spawn point holds x, y and a facing; it replaces any position the hero record gave
		// the current unit.
		int start[] = battle.getSpawnPoint();
		battle.layoutEnemies(start[2]);
		battle.currentUnit().setPosition(start[0], start[1]);
		battle.startBattle();
		bgColor = 0;
		if(battle.drops != null)
			battle.drops.removeAllElements();
		battle.rewardTexts.removeAllElements();
		// State 1 is the default; the two script checks below can change it to 5.
		battle.state = 1;
		if(battle.dialogBox == null)
			battle.dialogBox = new Actor("/UI_dialog", 0, false);
		// The first check sets scriptStep to 0, so the second, which needs scriptStep 1, cannot
		// also fire in the same call.
		if(battle.game.campaignScreen.dialogRow == 0 && battle.game.campaignScreen.scriptStep == 4 && BattleScreen.cityIndex == 0)
		{
			battle.state = 5;
			battle.game.campaignScreen.dialogRow = 1;
			battle.game.campaignScreen.dialogEntry = 0;
			battle.game.campaignScreen.scriptStep = 0;
			battle.dialogBox.visible = true;
			battle.dialogBox.setPosition(0, 1);
		}
		if(battle.game.campaignScreen.dialogRow == 1 && battle.game.campaignScreen.scriptStep == 1 && BattleScreen.cityIndex == BattleScreen.bossCities[BattleScreen.mapIndex])
		{
			battle.state = 5;
			battle.game.campaignScreen.dialogRow = 2;
			battle.game.campaignScreen.dialogEntry = 0;
			battle.game.campaignScreen.scriptStep = 0;
			battle.dialogBox.visible = true;
			battle.dialogBox.setPosition(0, 1);
		}
		battle.sprites.items.removeAllElements();
		battle.notices.removeAllElements();
		// Each city has two tutorial texts, starting at cityIndex * 2: city 3 uses texts 6 and 7,
		// and an index past the end of the array adds no notice.
		if(BattleScreen.showNotices)
		{
			int k = BattleScreen.cityIndex << 1;
			int l = k > battle.hud.tutorialTexts.length - 1 ? -1 : k;
			if(l >= 0)
			{
				ActorInfo message = new ActorInfo(battle.hud.tutorialTexts[l], 4);
				ActorInfo message1 = new ActorInfo(battle.hud.tutorialTexts[l + 1], 5);
				battle.notices.addElement(message);
				battle.notices.addElement(message1);
			}
		}
		return flag;
	}

	/**
	 * Adds a projectile at the effect's centre x and its y, carrying the effect type, action and
	 * layer i, to the battle's sprite list.
	 */
	private void addQueued(AnimatedEffect animatedeffect, int i)
	{
		if(animatedeffect.effectType != 0)
			battle.sprites.add(new Projectile(animatedeffect.getCenterX(), animatedeffect.getY(), 0, 0, 0, 0, animatedeffect.effectType, 3, i, true, false, animatedeffect.sprite, animatedeffect.actionIndex), false);
	}

	/**
	 * An exchange sort into ascending Y. It is not stable: Y values 5, 5, 3 end as 3, 5, 5 with
	 * the two 5s reversed.
	 */
	private static void sortByDepth(Actor2[] list)
	{
		for(int i = 0; i < list.length; i++)
		{
			for(int j = i + 1; j < list.length; j++)
			{
				Actor2 actor2 = list[i];
				Actor2 actor3 = list[j];
				if(actor2.getY() > actor3.getY())
				{
					list[i] = actor3;
					list[j] = actor2;
				}
			}

		}

	}

	/**
	 * Builds a new array with the sprite appended and sorts that same array after it is stored, so
	 * the field ends up in Y order. i must be 0, 1 or 2, since any other value leaves oldList
	 * null. A mid-layer change resizes drawOrder and forces a re-sort.
	 */
	public final void addSprite(Actor2 actor2, int i)
	{
		Actor2 oldList[] = null;
		switch(i)
		{
		case 0:
			oldList = lowSprites;
			break;

		case 1:
			oldList = midSprites;
			break;

		case 2:
			oldList = highSprites;
			break;
		}
		Vector vector = new Vector(oldList.length + 1);
		for(int j = 0; j < oldList.length; j++)
			vector.addElement(oldList[j]);

		vector.addElement(actor2);
		Actor2 newList[] = new Actor2[vector.size()];
		vector.copyInto(newList);
		switch(i)
		{
		case 0:
			lowSprites = newList;
			break;

		case 1:
			midSprites = newList;
			drawOrder = new Actor2[actors.count + midSprites.length];
			sortNeeded = true;
			break;

		case 2:
			highSprites = newList;
			break;
		}
		sortByDepth(newList);
	}

	/**
	 * Keeps every element that is not equal to the sprite, so duplicates are all removed, and
	 * releases the sprite's images even if it was not in the list. The chosen list must hold at
	 * least one element, because an empty one gives a negative Vector capacity.
	 */
	public final void removeSprite(Actor2 actor2, int i)
	{
		Actor2 oldList[] = null;
		switch(i)
		{
		case 0:
			oldList = lowSprites;
			break;

		case 1:
			oldList = midSprites;
			break;

		case 2:
			oldList = highSprites;
			break;
		}
		Vector vector = new Vector(oldList.length - 1);
		for(int j = 0; j < oldList.length; j++)
		{
			Actor2 actor3;
			if(!(actor3 = oldList[j]).equals(actor2))
				vector.addElement(actor3);
		}

		actor2.releaseSprites();
		Actor2 newList[] = new Actor2[vector.size()];
		vector.copyInto(newList);
		switch(i)
		{
		case 0:
			lowSprites = newList;
			break;

		case 1:
			midSprites = newList;
			drawOrder = new Actor2[actors.count + midSprites.length];
			sortNeeded = true;
			break;

		case 2:
			highSprites = newList;
			break;
		}
		sortByDepth(newList);
	}

	private void setViewPosition(int i, int j)
	{
		viewX = i;
		viewY = j;
	}

	/**
	 * Rounds the screen size up to whole tiles plus one spare tile, or two when it does not divide
	 * evenly. With tileSize 16, a width of 240 gives 256 and a width of 250 gives 15 * 16 + 32 =
	 * 272. The overlay animation is created only if none exists.
	 */
	private final void computeBuffers()
	{
		bufferW = GameConstants.screenWidth;
		bufferH = GameConstants.screenHeight;
		if(GameConstants.screenWidth % tileSize != 0)
			bufferW = (GameConstants.screenWidth/tileSize)*tileSize + (tileSize << 1) ;
		else
			bufferW += tileSize;
		if(GameConstants.screenHeight % tileSize != 0)
			bufferH = GameConstants.screenHeight / tileSize*tileSize + (tileSize << 1);
		else
			bufferH += tileSize;
		if(overlay == null)
			overlay = new Animation("/s09");
	}

	/**
	 * The fast path draws only unit rings and on-screen actors, with no tiles or sprite layers.
	 * The full path draws back animations, tiles, rings, low sprites, foreground, the depth-merged
	 * actors and mid sprites, high sprites, the overlay, effects, damage numbers and front
	 * animations.
	 */
	public final void render(Graphics g, int viewXLocal, int viewYLocal, boolean fastPath)
	{
		g.setColor(bgColor);
		g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);

		g.translate(0, 0);
		if(fastDraw)
		{

			Graphics g2 = g;
			if(battle.enemies != null)
			{
				for(int i = 0; i < battle.enemies.length; i++)
				{
					Enemy enemy;
					if((enemy = battle.enemies[i]).visible)
						battle.enemies[i].drawRing(g2, viewX, viewY);
				}

			}
			if(battle.heroes != null)
			{	
				for(int j = 0; j < battle.heroes.length; j++)
				{
					Player2 player;
					if((player = battle.heroes[j]).visible)
						battle.heroes[j].drawRing(g2, viewX, viewY);
				}
			}
			for(MoveableBlock moveableblock = actors.head; moveableblock != null; moveableblock = moveableblock.next)
			{
				if(!overlapsViewTop(moveableblock.posX, moveableblock.posY, moveableblock.width, moveableblock.height))
					continue;
				moveableblock.draw(g2, viewX, viewY);
			}
			g2.translate(0, 0);
		} else
		{
			drawAnimations(g, true);
			Graphics g3 = g;
			// Same clamping as rebuild, repeated each frame because viewX and viewY are public and
			// can be set from outside.
			if(viewX > widthPx - GameConstants.screenWidth)
				viewX = widthPx - GameConstants.screenWidth;
			if(viewY > heightPx - GameConstants.screenHeight)
				viewY = heightPx - GameConstants.screenHeight;
			if(viewX < 0)
				viewX = 0;
			if(viewY < 0)
				viewY = 0;
			tileStartX = viewX / tileSize;
			tileStartY = viewY / tileSize;
			tileEndX = (viewX + GameConstants.screenWidth ) / tileSize;
			tileEndY = (viewY + GameConstants.screenHeight) / tileSize;
			// Sub-tile scroll offset: with viewX 40 and tileSize 16 it is 8, so the first column
			// is drawn at x = -8.
			int k = viewX % tileSize;
			int l = viewY % tileSize;
			int i1 = 0;
			int j2 = 0;
			for(int i3 = 0; i3 < layers; i3++)
			{
				// Rows and columns are limited both by the tile window and by the grid, since the
				// window's end can point one past the last row or column.
				for(int k3 = tileStartY; k3 <= tileEndY && k3 < rows; k3++)
				{
					for(int l1 = tileStartX; l1 <= tileEndX && l1 < cols; l1++)
					{
						if(tiles[i3][k3][l1] == null)
							continue;
						// Column 5 with tileStartX 2 and an offset of 8 is drawn at -8 + 3 * 16 =
						// 40.
						i1 = -k + (l1 - tileStartX) * tileSize;
						j2 = -l + (k3 - tileStartY) * tileSize;
						tiles[i3][k3][l1].draw(g3, i1, j2);
					}

				}

			}
			if(battle.enemies != null)
			{
				for(int i2 = 0; i2 < battle.enemies.length; i2++){
					Enemy enemy1;
					if((enemy1 = battle.enemies[i2]).visible){
						battle.enemies[i2].drawRing(g, viewX, viewY);
					}
				}

			}
			if(battle.heroes != null)
			{
				for(int j3 = 0; j3 < battle.heroes.length; j3++){
					Player2 player1;
					if((player1 = battle.heroes[j3]).visible){
						{
							battle.heroes[j3].drawRing(g, viewX, viewY);
						}}}
			}
			drawAll(lowSprites, g, viewX, viewY);
			drawAll(foreground, g, viewX, viewY);
			NodeList nodelist = actors;
			Actor2 midList[] = midSprites;
			int j1 = viewX;
			int k1 = viewY;
			boolean flag = true;
			int l2 = k1;
			int l3 = j1;
			Graphics g1 = g;
			Actor2 sprites[] = midList;
			NodeList nodelist1 = nodelist;
			TileMap tilemap = this;
			// The actors are sorted by Y, then merged with midSprites, which addSprite and
			// removeSprite keep in ascending Y, and each item is recorded in drawOrder as it is
			// drawn. Later frames replay that order until sortNeeded is set again.
			if(sortNeeded)
			{
				// The array is rebuilt whenever the actor or sprite count has changed since it was
				// sized.
				if(tilemap.drawOrder.length != tilemap.actors.count + sprites.length)
					tilemap.drawOrder = new Actor2[tilemap.actors.count + sprites.length];
				NodeList nodelist2 = nodelist1;
				if(nodelist1.head != null)
				{
					// selection sort of the actor list by depth, relinking the nodes in place
					MoveableBlock moveableblock1 = null;
					MoveableBlock moveableblock2 = null;
					MoveableBlock moveableblock5;
					// The loop condition reads head.next, so it relies on the non-null head
					// checked above.
					for(MoveableBlock moveableblock4 = nodelist2.head; moveableblock4.next != null; moveableblock4 = moveableblock5.next)
					{
						moveableblock5 = moveableblock4;
						for(MoveableBlock moveableblock7 = moveableblock4; moveableblock7.next != null; moveableblock7 = moveableblock7.next)
							if(moveableblock5.getY() > moveableblock7.next.getY())
							{
								moveableblock2 = moveableblock7;
								moveableblock5 = moveableblock7.next;
							}

						if(moveableblock4 != moveableblock5)
						{
							if(moveableblock4 == nodelist2.head)
								nodelist2.head = moveableblock5;
							else
								moveableblock1.next = moveableblock5;
							MoveableBlock moveableblock6 = moveableblock5.next;
							if(moveableblock4.next == moveableblock5)
							{
								moveableblock5.next = moveableblock4;
								moveableblock4.next = moveableblock6;
							} else
							{
								moveableblock5.next = moveableblock4.next;
								moveableblock2.next = moveableblock4;
								moveableblock4.next = moveableblock6;
							}
						}
						// The sorted prefix ends at the node just placed, and the next pass starts
						// after it.
						moveableblock1 = moveableblock5;
					}

				}
				tilemap.sortNeeded = false;
				tilemap.drawCount = 0;
				// merge the sorted actors with the depth-sorted sprites and remember the order
				MoveableBlock moveableblock = nodelist1.head;
				// With no mid sprites, only the actors are drawn and recorded.
				if(sprites == null || sprites.length == 0)
				{
					if(flag && tilemap.drawOrder.length != 0)
					{
						tilemap.drawOrder[tilemap.drawCount] = moveableblock;
						tilemap.drawCount++;
						if(tilemap.overlapsViewTop(moveableblock.posX, moveableblock.posY, moveableblock.width, moveableblock.height))
							moveableblock.draw(g1, l3, l2);
						for(; moveableblock.next != null; moveableblock = moveableblock.next)
						{
							tilemap.drawOrder[tilemap.drawCount] = moveableblock.next;
							tilemap.drawCount++;
							if(tilemap.overlapsViewTop(moveableblock.next.posX, moveableblock.next.posY, moveableblock.next.width, moveableblock.next.height))
								moveableblock.next.draw(g1, l3, l2);
						}

					}
				} else
				{
					for(int j = 0; j < sprites.length; j++)
					{
						Actor2 actor2 = sprites[j];
						if(flag)
						{
							if(moveableblock == null)
							{
								tilemap.drawOrder[tilemap.drawCount] = actor2;
								tilemap.drawCount++;
								if(tilemap.overlapsView(actor2.posX, actor2.posY, actor2.width, actor2.height))
									actor2.draw(g1, l3, l2);
							} else
							{
								// A sprite whose Y is greater than the actor's waits: the actor is
								// drawn, and j-- retries the same sprite. Equal Y draws the sprite
								// first. With actors at Y 10 and 30 and a sprite at 20, the order
								// is actor 10, sprite 20, then actor 30 after the loop.
								int k2 = moveableblock.getY();
								if(actor2.getY() > k2)
								{
									tilemap.drawOrder[tilemap.drawCount] = moveableblock;
									tilemap.drawCount++;
									if(tilemap.overlapsViewTop(moveableblock.posX, moveableblock.posY, moveableblock.width, moveableblock.height))
										moveableblock.draw(g1, l3, l2);
									moveableblock = moveableblock.next;
									j--;
								} else
								{
									tilemap.drawOrder[tilemap.drawCount] = actor2;
									tilemap.drawCount++;
									if(tilemap.overlapsView(actor2.posX, actor2.posY, actor2.width, actor2.height))
										actor2.draw(g1, l3, l2);
								}
							}
						} else
						{
							tilemap.drawOrder[tilemap.drawCount] = actor2;
							tilemap.drawCount++;
							if(tilemap.overlapsView(actor2.posX, actor2.posY, actor2.width, actor2.height))
								actor2.draw(g1, l3, l2);
						}
					}

					// Actors still left after the last sprite are appended in sorted order.
					if(flag && moveableblock != null)
					{
						tilemap.drawOrder[tilemap.drawCount] = moveableblock;
						tilemap.drawCount++;
						if(tilemap.overlapsViewTop(moveableblock.posX, moveableblock.posY, moveableblock.width, moveableblock.height))
							moveableblock.draw(g1, l3, l2);
						for(; moveableblock.next != null; moveableblock = moveableblock.next)
						{
							tilemap.drawOrder[tilemap.drawCount] = moveableblock.next;
							tilemap.drawCount++;
							if(tilemap.overlapsViewTop(moveableblock.next.posX, moveableblock.next.posY, moveableblock.next.width, moveableblock.next.height))
								moveableblock.next.draw(g1, l3, l2);
						}

					}
				}
			} else
			{
				// Actors are culled with overlapsViewTop and sprites with overlapsView. The cached
				// order is not re-sorted as actors move, so markSortDirty must be called when
				// depth order changes.
				for(int i4 = 0; i4 < tilemap.drawCount; i4++)
				{
					Actor2 actor2_2;
					if((actor2_2 = tilemap.drawOrder[i4]) instanceof MoveableBlock)
					{
						if(tilemap.overlapsViewTop(actor2_2.posX, actor2_2.posY, actor2_2.width, actor2_2.height))
							actor2_2.draw(g1, l3, l2);
					} else
					if(tilemap.overlapsView(actor2_2.posX, actor2_2.posY, actor2_2.width, actor2_2.height))
						actor2_2.draw(g1, l3, l2);
				}

			}
			drawAll(highSprites, g, viewX, viewY);
			if(overlay != null)
			{
				// The overlay advances one step per full frame before it is drawn.
				overlay.advance(0, -1);
				overlay.draw(g,Layout.overlayX, Layout.overlayY);
			}
			// A finished effect is removed only while the list holds more than two, and k2-- makes
			// the next effect, now at the same index, be visited.
			for(int k2 = 0; k2 < battle.effects.size(); k2++)
			{
				Effect effect;
				(effect = (Effect)battle.effects.elementAt(k2)).update();
				effect.draw(g);
				if(effect.isFinished() && battle.effects.size() > 2)
				{
					effect.unload();
					battle.effects.removeElement(effect);
					k2--;
				}
			}

			// Texts are advanced and drawn each frame, then removed once inactive; i4-- keeps the
			// following text from being skipped.
			for(int i4 = 0; i4 < battle.damageTexts.size(); i4++)
			{
				NumberSprite numbersprite;
				(numbersprite = (NumberSprite)battle.damageTexts.elementAt(i4)).advance();
				numbersprite.draw(g);
				if(!numbersprite.isActive())
				{
					battle.damageTexts.removeElementAt(i4);
					i4--;
				}
			}

			// While animFrames is positive, the background is painted over the scene and the
			// on-screen actors are drawn again on top of it.
			if(GameManager.animFrames > 0)
			{
				battle.game.paintBackground(g);
				for(MoveableBlock moveableblock2 = actors.head; moveableblock2 != null; moveableblock2 = moveableblock2.next)
				{
					if(!overlapsViewTop(moveableblock2.posX, moveableblock2.posY, moveableblock2.width, moveableblock2.height))
						continue;
					moveableblock2.draw(g, viewX, viewY);
				}

			}
			drawAnimations(g, false);
			g.translate(0, 0);
		}
	}

	/**
	 * Draws the animations whose behind flag matches and moves each one by one pixel every periodX
	 * or periodY calls; a period of 0 stops that axis. With periodX 3, the image moves right 1
	 * pixel every third frame. Anchor 20 is Graphics.TOP | Graphics.LEFT.
	 */
	private void drawAnimations(Graphics g, boolean behind)
	{
		for(int i = 0; i < animations.length; i++)
		{
			if(animations[i].behind != behind)
				continue;
			Graphics g1 = g;
			UiItem mapanimation = animations[i];
			int screenX = mapanimation.worldX - mapanimation.owner.viewX;
			int screenY = mapanimation.worldY - mapanimation.owner.viewY;
			// Drawn only if any part of the image falls within the screen.
			if(screenX + mapanimation.image.getWidth() >= 0 && screenX <= GameConstants.screenWidth && screenY + mapanimation.image.getHeight() >= 0 && screenY <= GameConstants.screenHeight)
				g1.drawImage(mapanimation.image, screenX, screenY, 20);
			mapanimation.tickX++;
			mapanimation.tickY++;
			if(mapanimation.periodX != 0 && mapanimation.tickX == mapanimation.periodX)
			{
				mapanimation.tickX = 0;
				mapanimation.worldX++;
			}
			if(mapanimation.periodY != 0 && mapanimation.tickY == mapanimation.periodY)
			{
				mapanimation.tickY = 0;
				mapanimation.worldY++;
			}
			// An image past the right edge restarts at 0, and one fully left of 0 restarts at the
			// map width; the same rule applies vertically.
			if(mapanimation.worldX + mapanimation.image.getWidth() < 0)
				mapanimation.worldX = mapanimation.owner.widthPx;
			else
			if(mapanimation.worldX > mapanimation.owner.widthPx)
				mapanimation.worldX = 0;
			if(mapanimation.worldY + mapanimation.image.getHeight() < 0)
				mapanimation.worldY = mapanimation.owner.heightPx;
			else
			if(mapanimation.worldY > mapanimation.owner.heightPx)
				mapanimation.worldY = 0;
		}

	}

	/**
	 * Draws every element with no culling, so the list must be non-null.
	 */
	private static void drawAll(Actor2[] list, Graphics g, int i, int j)
	{
		for(int k = 0; k < list.length; k++)
		{
			Actor2 actor2;
			(actor2 = list[k]).draw(g, i, j);
		}

	}

	/**
	 * Treats j as the bottom edge, so the box spans j - l to j: posY 100 with height 40 covers 60
	 * to 100. It passes when that span meets the screen vertically and x to x + k meets it
	 * horizontally.
	 */
	private boolean overlapsViewTop(int i, int j, int k, int l)
	{
		if(i + k >= viewX && i <= viewX + GameConstants.screenWidth && 
				j>=viewY && j-l<=viewY+GameConstants.screenHeight)
			return true;
		else
			return false;
	}

	/**
	 * Treats j as the top edge, so the box spans j to j + l.
	 */
	private boolean overlapsView(int i, int j, int k, int l)
	{
		if(i + k >= viewX && i <= viewX + GameConstants.screenWidth && j + l >= viewY && j <= viewY + GameConstants.screenHeight)
			return true;
		else
			return false;
	}

	/**
	 * The mover's own tile is always walkable, even before the bounds check. Otherwise a tile is
	 * blocked if it lies outside the grid, if another active actor's pixel position falls in it
	 * (posX 37 with tileSize 16 is column 2), or if the grid marks it blocked.
	 */
	public final boolean isWalkable(MoveableBlock moveableblock, int i, int j)
	{
		if(moveableblock != null && moveableblock.tileX == i && moveableblock.tileY == j)
			return true;
		if(i < 0 || j < 0 || i >= passable[0].length || j >= passable.length)
			return false;
		for(MoveableBlock moveableblock1 = actors.head; moveableblock1 != null; moveableblock1 = moveableblock1.next)
			if(moveableblock1.isActive() && !moveableblock1.equals(moveableblock) && moveableblock1.posX / tileSize == i && moveableblock1.posY / tileSize == j)
				return false;

		return passable[j][i];
	}

	/**
	 * Bounds are taken from the grid itself, with no check for actors.
	 */
	public final boolean isPassable(int i, int j)
	{
		if(i < 0 || j < 0 || i >= passable[0].length || j >= passable.length)
			return false;
		else
			return passable[j][i];
	}

	public final int getRows()
	{
		return rows;
	}

	public final int getCols()
	{
		return cols;
	}

	/**
	 * Eases toward the same horizontal targets parseMap uses, moving a tenth of the distance per
	 * call. From viewX 0 toward 140 it goes 14, then 26, and so on; once the gap is under 10 the
	 * integer step is 0, so the view stops up to 9 pixels short. Vertical position jumps straight
	 * to its target.
	 */
	public final void centerOnTarget()
	{
		int i = viewX;
		MoveableBlock moveableblock = actors.findById(GameConstants.heroIndex);
		switch(moveableblock.getDirection())
		{
		case 36:
			int k = moveableblock.posX - (GameConstants.screenWidth/3 << 1) <= 0 ? 0 : moveableblock.posX - (GameConstants.screenWidth/3 << 1);
			i = i >= k ? i - (i - k)/10 : i + (k - i)/10;
			break;

		case 54:
			int l = moveableblock.posX - GameConstants.screenWidth/3 <= 0 ? 0 : moveableblock.posX - GameConstants.screenWidth/3;
			i = i >= l ? i - (i - l)/10 : i + (l - i)/10;
			break;

		default:
			int j = moveableblock.posX - (GameConstants.screenWidth >> 1) <= 0 ? 0 : moveableblock.posX - (GameConstants.screenWidth >> 1);
			i = i >= j ? i - (i - j)/10 : i + (j - i)/10;
			break;
		}
		int i1 = moveableblock.posY - (GameConstants.screenHeight >> 1) <= 0 ? 0 : moveableblock.posY - (GameConstants.screenHeight >> 1);
		i = i >= widthPx - GameConstants.screenWidth ? widthPx - GameConstants.screenWidth : i;
		i1 = i1 >= heightPx - GameConstants.screenHeight ? heightPx - GameConstants.screenHeight : i1;
		setViewPosition(i <= 0 ? 0 : i, i1 <= 0 ? 0 : i1);
	}

	/**
	 * mapLinks holds a [side, nextCity] pair per exit, so exit 2 reads entries 4 and 5. Each exit
	 * becomes a Unit that joins this exit's rectangle to the entry position on the target map's
	 * exit facing the opposite way.
	 */
	public final void loadLinks(FrameTable tables[], int links[][][], int mapTypes[], int mapIndex, int cityIndex)
	{
		FrameTable frametable = tables[mapTypes[cityIndex]];
		warpLinks = new Unit[frametable.exits.length];
		int mapLinks[] = links[mapIndex][cityIndex];
		System.out.println((new StringBuffer()).append("mapTypeSeq[curMapIdx] = ").append(mapTypes[cityIndex]).toString());
		System.out.println((new StringBuffer()).append("lenght = ").append(mapLinks.length).toString());
		System.out.println((new StringBuffer()).append("mapType = ").append(mapIndex).toString());
		System.out.println((new StringBuffer()).append("curMapIdx = ").append(cityIndex).toString());
		System.out.println((new StringBuffer()).append("mapLinkList = ").append(warpLinks.length).toString());
		for(int exit = 0; exit < warpLinks.length; exit++)
		{
			FrameInfo frameRect = new FrameInfo(tables[mapTypes[cityIndex]].getExitX(exit), tables[mapTypes[cityIndex]].getExitY(exit), tables[mapTypes[cityIndex]].getExitWidth(exit), tables[mapTypes[cityIndex]].getExitHeight(exit));
			int side = mapLinks[exit << 1];
			int nextCity = mapLinks[(exit << 1) + 1];
			System.out.println((new StringBuffer()).append("type = ").append(side).append("  next = ").append(nextCity).toString());
			// the target map is entered through the opposite side
			switch(side)
			{
			case 0:
				side = 1;
				break;

			case 1:
				side = 0;
				break;

			case 2:
				side = 3;
				break;

			case 3:
				side = 2;
				break;
			}
			FrameTable targetTable = tables[mapTypes[nextCity]];
			// The first exit of the target map with the matching side is used; if none matches,
			// the slot stays null and checkLinks would throw on it.
			for(int entry = 0; entry < targetTable.exits.length; entry++)
				if(side == tables[mapTypes[nextCity]].getExitDirection(entry))
				{
					warpLinks[exit] = new Unit(BattleScreen.cityCode(nextCity), frameRect, tables[mapTypes[nextCity]].getExitX(entry), tables[mapTypes[nextCity]].getExitY(entry), nextCity, side);
					break;
				}

		}

	}

	/**
	 * Does nothing when there are no links, when linkEnabled is false, or when only one city
	 * exists. Otherwise the first link whose rectangle contains (x, y) and whose facing equals
	 * direction moves to that city: it sets cityIndex, may advance nextId, loads the target map
	 * and returns.
	 */
	public final void checkLinks(int x, int y, int direction)
	{
		if(warpLinks == null)
			return;
		if(!linkEnabled)
			return;
		if(BattleScreen.cityIds.length == 1)
			return;
		for(int l = 0; l < warpLinks.length; l++)
		{
			Unit unit = warpLinks[l];
			FrameInfo frameRect = unit.area;
			int i1 = 1;
			int j1 = 1;
			boolean flag = false;
			int k1 = frameRect.width;
			int l1 = frameRect.height;
			// does the 1x1 box at (x, y) lie inside the link frame, allowing for overflow
			if((k1 | l1 | i1 | j1) < 0)
				flag = false;
			else
			{
				int i2 = frameRect.x;
				int j2 = frameRect.y;
				if(x < i2 || y < j2)
					flag = false;
				else
				{
					k1 += i2;
					if((i1 += x) <= x)
					{
						if(k1 >= i2 || i1 > k1)
							flag = false;
						else
							flag = true;
					} else
					if(k1 >= i2 && i1 > k1)
						flag = false;
					else
						flag = true;
					if(flag)
					{
						l1 += j2;
						if((j1 += y) <= y)
						{
							if(l1 >= j2 || j1 > l1)
								flag = false;
						} else
						if(l1 >= j2 && j1 > l1)
							flag = false;
					}
				}
			}
			// A hit also needs direction to equal the link's facing, so only the intended exit
			// direction triggers the warp.
			if(!flag || direction != unit.facing)
				continue;
			BattleScreen.cityIndex = unit.cityIndex;
			if(!BattleScreen.captured[BattleScreen.cityIndex])
				nextId++;
			UiHelper.loadBattleMap(battle.game, unit.mapName, unit.entryX, unit.entryY);
			return;
		}

	}

	/**
	 * Makes the next full render re-sort the actors and rebuild drawOrder.
	 */
	public final void markSortDirty()
	{
		sortNeeded = true;
	}
}

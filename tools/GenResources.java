import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the placeholder data files that the game loads, in the formats its loaders read:
 * java tools/GenResources.java src/main/resources
 * Images are blank (transparent); a name without ".png" is a packed image, stored as a plain PNG
 * named name.i (PackedImageLoader reads it when name.p is absent).
 */
public class GenResources {
    static File dir;

    public static void main(String[] args) throws IOException {
        dir = new File(args[0]);
        dir.mkdirs();
        String[] images = {"logo_0.png 176 208", "studyRun.png 56 27", "shuzi.png 16 16", "l00 140 12", "l01 140 12",
                "c05 16 16", "c09 16 16", "c08 210 14", "c25 25 4", "c26 27 6", "u01 176 30", "u05 80 16", "u17 204 68",
                "u18 16 16", "u20 16 16", "u21 16 16", "b05 99 14", "b20 16 16", "b21 16 16", "n00 187 16", "n01 187 16",
                "n02 187 16", "n03 187 16", "n04 100 14", "n05 100 14", "n06 96 12", "text 150 360", "chazi 16 16",
                "littleMap 154 67", "toushi 24 24", "spr 16 24"};
        for (int i = 0; i < images.length + 12; i++) {
            String[] s = (i < images.length ? images[i] : "map_1_" + (i - images.length + 1) + " 40 320").split(" ");
            String name = s[0].endsWith(".png") ? s[0] : s[0] + ".i";
            ImageIO.write(new BufferedImage(Integer.parseInt(s[1]), Integer.parseInt(s[2]), BufferedImage.TYPE_INT_ARGB),
                    "png", new File(dir, name));
        }

        // Animations, 80 actions each: len[a] frames; frame 2 shows group strike[a] (if > 0), the others
        // group base[a]. Frame counts are those the code waits for (BattleUnit, BattleScreen).
        String[] names = {"UI_title", "UI_help", "UI_dialog", "UI_system", "UI_slg", "UI_teaching", "UI_message",
                "UI_main", "UI_battle", "UI_text", "UI_shop", "UI_arm", "UI_att", "UI_smap", "effect", "lvup", "c19",
                "b19", "s09", "N12", "break", "hero", "enemy", "archer", "shot"};
        for (int r = 0; r < names.length; r++) {
            int[] len = new int[80], strike = new int[80], base = new int[80];
            for (int a = 0; a < 80; a++) {
                len[a] = 3;
                if (names[r].equals("break")) {
                    len[a] = 21;                    // flashes up to frame 20
                } else if (names[r].equals("N12")) {
                    strike[a] = 3;                  // catapult strikes, centred on the screen
                } else if (names[r].equals("shot")) {
                    len[a] = 1;                     // a small hit box: a shot hits once as it passes
                    base[a] = 5;
                } else if (names[r].equals("hero") && a < 72) {
                    // a block of 18 per facing: idle, walk, attacks 2, 3, 6, 7 (rests 4, 5, 8, 9), strong
                    // attacks 10, 12 (rests 11, 13), hurt, knockdown (15) and death (17) with no body box
                    len[a] = new int[] {2, 4, 7, 7, 4, 4, 10, 12, 4, 4, 15, 4, 13, 4, 5, 6, 3, 8}[a % 18];
                    strike[a] = new int[] {0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 2, 0, 2, 0, 0, 0, 0, 0}[a % 18];
                    base[a] = a % 18 == 15 || a % 18 == 17 ? 4 : 0;
                } else if (names[r].equals("hero") && a >= 72) {
                    // catapult or switch 72, 73, musou 74: no body box, as the hero takes no hits there
                    len[a] = a == 74 ? 22 : 3;
                    strike[a] = a == 74 ? 3 : 0;
                    base[a] = 4;
                } else if (names[r].equals("enemy") || names[r].equals("archer")) {
                    // a block of 11 per facing: idle, walk, attack subtypes 1 to 5 (strike on frame 2, where
                    // a shooter fires; 4 and 5 draw rings to frame 9; a shooter's attacks last longer, so it
                    // fires less often); then hurt 7, hit 8, heavy hit or death 9 (message on frame 10, which
                    // must not be the last: that one is seen twice), down 10 and death 46 with no body box
                    boolean attack = a < 44 && a % 11 >= 2 && a % 11 <= 6;
                    len[a] = attack ? (names[r].equals("archer") ? 24 : a % 11 <= 4 ? 8 : 10) : a == 9 ? 12 : 3;
                    strike[a] = attack ? 1 : 0;
                    base[a] = a == 9 || a == 10 || a == 46 ? 4 : 0;
                }
            }
            rig(names[r], len, strike, base);
        }

        DataOutputStream out = open("Npc.bin");
        out.writeUTF("1.0");
        out.writeInt(13);
        for (int i = 0; i < 13; i++) {
            // name (also the shot animation of shooters 4, 5, 9 and 12), unused, sprite file
            boolean shooter = i == 4 || i == 5 || i == 9 || i == 12;
            String sprite = i < 2 ? "hero" : shooter ? "archer" : "enemy";
            out.writeUTF(shooter ? "shot" : sprite);
            out.writeUTF("");
            out.writeUTF(sprite);
        }
        out.close();
        for (int i = 0; i < 2; i++) {
            out = open("player" + i + ".bin");
            out.writeUTF("");
            out.writeUTF("");
            out.writeUTF("");
            out.writeShort(0);
            // level, HP, MP, min and max attack, stamina, strength, agility, endurance, crit, crit bonus,
            // defence, magic resist, dodge, block, attack speed; then the total
            int[] stats = {1, 1000, 100, 40 + 10 * i, 60 + 10 * i, 10, 10, 10, 10, 50, 150, 20, 10, 50, 20, 100, 0};
            for (int j = 0; j < stats.length; j++) {
                out.writeInt(stats[j]);
            }
            out.close();
        }
        out = open("setting.ini");
        out.writeBytes("npc Npc\r\nhero player0\r\nhero player1\r\n");
        out.close();

        // Battle maps /00.map .. /100.map: no tiles, 40x40 cells of 16 px, all passable, nothing on them.
        for (int id = 0; id <= 100; id++) {
            out = open((id < 10 ? "0" : "") + id + ".map");
            out.writeByte(0);
            out.writeUTF("");
            out.writeInt(16);
            out.writeInt(16);
            out.writeInt(40);
            out.writeInt(40);
            out.writeByte(0);
            for (int i = 0; i < 40 * 40; i++) {
                out.writeBoolean(true);
            }
            out.writeBoolean(false);
            for (int i = 0; i < 4; i++) {
                out.writeInt(0);        // low, mid and high sprites, entities
            }
            out.writeByte(0);           // foreground
            out.writeByte(0);           // drifting images
            out.writeInt(0x4a6a32);     // ground colour
            out.close();
        }

        String[] music = {"0_slgmode", "1_battle", "2_shop", "3_Won"};
        for (int i = 0; i < music.length; i++) {
            out = open(music[i] + ".mid");
            out.writeBytes("MThd");
            out.writeInt(6);
            out.writeShort(0);
            out.writeShort(1);
            out.writeShort(96);
            out.writeBytes("MTrk");
            out.writeInt(4 * 8 + 4);
            for (int n = 0; n < 4; n++) {
                // a quarter note each: on at once, off after 96 ticks
                out.write(new byte[] {0, (byte) 0x90, (byte) (60 + 2 * i + 4 * n), 100, 96, (byte) 0x80, (byte) (60 + 2 * i + 4 * n), 0});
            }
            out.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
            out.close();
        }
    }

    static DataOutputStream open(String name) throws IOException {
        return new DataOutputStream(new FileOutputStream(new File(dir, name)));
    }

    /**
     * SpriteRig layout: one image, one part (the whole 16x24 image), six groups (frames) that show
     * the part at (-8,-24): 0 with a body box (kind 0); 1 and 2 with an attack box of that kind next
     * to the body; 3 with only a kind-3 box over a whole screen; 4 with no box; 5 with only a 16x16
     * kind-1 box (a shot). Then 80 actions; a duration of 0 marks frame 2, where a shooter fires.
     */
    static void rig(String name, int[] len, int[] strike, int[] base) throws IOException {
        DataOutputStream out = open(name + ".bin");
        out.writeByte(1);
        out.writeUTF("spr");
        out.writeShort(1);
        out.writeByte(0);
        shorts(out, new int[] {0, 0, 16, 24});
        out.writeByte(0);
        out.writeShort(6);
        int[][] boxes = {{}, {1, -32, -48, 64, 72}, {2, -32, -48, 64, 72}, {3, -88, -104, 176, 208}, {},
                {1, -8, -8, 16, 16}};
        for (int g = 0; g < 6; g++) {
            shorts(out, new int[] {1, 0, -8, -24});
            out.writeByte(0);
            out.writeByte(g == 4 ? 0 : g == 0 || g == 3 || g == 5 ? 1 : 2);
            // the attack box comes first: a projectile's first box to touch the hero decides the hit
            shorts(out, boxes[g]);
            if (g < 3) {
                shorts(out, new int[] {0, -8, -24, 16, 24});
            }
        }
        out.writeShort(80);
        for (int a = 0; a < 80; a++) {
            out.writeByte(0);
            out.writeShort(len[a]);
            for (int f = 0; f < len[a]; f++) {
                boolean hit = f == 2 && strike[a] > 0;
                shorts(out, new int[] {hit ? strike[a] : base[a], hit ? 0 : 100});
            }
        }
        out.close();
    }

    static void shorts(DataOutputStream out, int[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            out.writeShort(values[i]);
        }
    }
}

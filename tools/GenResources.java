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

        // Animations: strike[a] is the group shown on frame 2 of action a (0 = none).
        String[] ui = {"UI_title", "UI_help", "UI_dialog", "UI_system", "UI_slg", "UI_teaching", "UI_message",
                "UI_main", "UI_battle", "UI_text", "UI_shop", "UI_arm", "UI_att", "UI_smap", "effect", "lvup", "c19",
                "b19", "s09"};
        for (int i = 0; i < ui.length; i++) {
            rig(ui[i], 3, new int[80], false);
        }
        rig("break", 22, new int[80], false);
        int[] hero = new int[80], enemy = new int[80], badge = new int[80];
        for (int a = 0; a < 72; a++) {
            // a block of actions per facing: hero attacks at UnitTables.facings and dirs, enemy attacks
            // at 1 + subtype
            int k = a % 18;
            hero[a] = k == 2 || k == 3 || k == 6 || k == 7 ? 1 : k == 10 || k == 12 ? 2 : 0;
            enemy[a] = a < 44 && a % 11 >= 2 && a % 11 <= 6 ? 1 : 0;
        }
        hero[74] = 3;                                              // musou
        badge[0] = badge[1] = badge[2] = badge[3] = 3;             // catapult strikes, centred on the screen
        rig("hero", 22, hero, false);
        rig("enemy", 22, enemy, false);
        rig("shot", 22, new int[80], true);
        rig("N12", 3, badge, false);

        DataOutputStream out = open("Npc.bin");
        out.writeUTF("1.0");
        out.writeInt(13);
        for (int i = 0; i < 13; i++) {
            // name (also the shot animation of shooters 4, 5, 9 and 12), unused, sprite file
            String sprite = i < 2 ? "hero" : "enemy";
            out.writeUTF(i == 4 || i == 5 || i == 9 || i == 12 ? "shot" : sprite);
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
     * SpriteRig layout: one image, one part (the whole 16x24 image), four groups (frames) that show
     * the part at (-8,-24) with a body box (kind 0) and, in group k > 0, an attack box of kind k (next
     * to the body for kinds 1 and 2, over a whole screen for kind 3), then 80 actions of the given
     * frame count.
     */
    static void rig(String name, int frames, int[] strike, boolean allHit) throws IOException {
        DataOutputStream out = open(name + ".bin");
        out.writeByte(1);
        out.writeUTF("spr");
        out.writeShort(1);
        out.writeByte(0);
        shorts(out, new int[] {0, 0, 16, 24});
        out.writeByte(0);
        out.writeShort(4);
        for (int g = 0; g < 4; g++) {
            shorts(out, new int[] {1, 0, -8, -24});
            out.writeByte(0);
            out.writeByte(g == 0 ? 1 : 2);
            // the attack box comes first: a projectile's first box to touch the hero decides the hit
            if (g == 3) {
                shorts(out, new int[] {3, -88, -104, 176, 208});
            } else if (g > 0) {
                shorts(out, new int[] {g, -32, -48, 64, 72});
            }
            shorts(out, new int[] {0, -8, -24, 16, 24});
        }
        out.writeShort(80);
        for (int a = 0; a < 80; a++) {
            out.writeByte(0);
            out.writeShort(frames);
            for (int f = 0; f < frames; f++) {
                // a duration of 0 marks the frame on which a shooter fires
                boolean hit = f == 2 && strike[a] > 0;
                shorts(out, new int[] {allHit ? 1 : hit ? strike[a] : 0, hit ? 0 : 100});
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

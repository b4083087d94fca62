/*
 * Keeps the campaign map state: an array of cities, one of factions, index fields that pick the
 * current city and the two cities in a dialogue, and plain counters for level, mode, phase and
 * stage. A static lookup turns numeric message ids into fixed display text, so callers pass only
 * ids around. Unit selection reads the index fields directly, so they must point into the city
 * array before it is called.
 */
package unnamed;
import javax.microedition.lcdui.Image;

public final class CampaignScreen implements Screen
{
    /**
     * Indexed by currentUnitIdx, dialogueUnitId and enemyUnitId; selectUnit reads it without a
     * null check, so it must be filled first.
     */
    private City[] mapUnits;
    private Faction[] mapPlayers;
    private int currentPlayerIdx;

    /**
     * Starts at -1, which is not a valid index, so selectUnit with type 1 or 3 throws
     * ArrayIndexOutOfBoundsException until this is set.
     */
    private int currentUnitIdx = -1;
    /**
     * Level starts at 1 while mode, phase and stage start at 0; none of their setters check
     * ranges, so any limits are up to callers.
     */
    private int level = 1;
    private int mode = 0;
    private int phase = 0;
    private int stage = 0;

    private Image[] mapImages;
    private Image bgFinishImg;

    private Actor rectMenu;
    private Actor warInfoMenu;
    private Actor openMenu;
    private Actor sideMenu;

    private int mapTimeElapsed;

    /**
     * Both start at -1, and every selectUnit type other than 1 or 3 indexes mapUnits with them, so
     * both need valid indices first.
     */
    private int dialogueUnitId = -1;
    private int enemyUnitId = -1;

    private boolean gameEnded;

        // types 1 and 3 use the current unit; otherwise the city facing a kind-0 city, or null
        public final City selectUnit(int type)
        {
            // The dialogue city is tested first, so if both cities are kind 0 the enemy city wins.
            // For type 2 with the dialogue city of kind 5 and the enemy city of kind 0, the
            // dialogue city is returned. If neither city is kind 0 the result is null, so callers
            // must check it.
            return type != 3 && type != 1 ? (mapUnits[dialogueUnitId].getKind() == 0 ? mapUnits[enemyUnitId] : (mapUnits[enemyUnitId].getKind() == 0 ? mapUnits[dialogueUnitId] : null)) : mapUnits[currentUnitIdx];
        }

    /**
     * Static, so it needs no instance. Ids 1 to 50 are mostly story lines written as speaker,
     * newline, tab, text. The 200s report saving, the 300s report gear upgrades, the 400s report
     * accepted tasks, and the 500s carry task rewards and hints. 10001 to 10004 are extra story
     * lines.
     */
    public static String getMessage(int id)
    {
        switch (id)
        {
            case 1:
                return "曹操：\n\t我要报仇，我要雪恨。";
            case 2:
                return "曹操：\n\t（大喊）我要你一条命董卓。";
            case 3:
                return "蔡文姬：\n\t看来大师兄被刺激的不轻啊！";
            case 4:
                return "典韦：\n\t听说被很多人打，连还手的机会都没有，真是太惨了！";
            case 5:
                return "曹操：\n\t（怪笑）呵呵，哈，哈哈，嘻嘻~~";
            case 6:
                return "曹操：\n\t据我所知，董卓今天又喝醉了，叽叽哈哈，真是天助我也！";
            case 7:
                return "曹操：\n\t全军准备，进攻洛阳城！";
            case 8:
                return "曹操：\n\t此次羞辱董卓，我相信用不了多久他就会率军打过来！";
            case 9:
                return "蔡文姬：\n\t所以我们需要扩大地盘，才能抵挡或消灭董卓。";
            case 10:
                return "曹操：\n\t对，但是扩大地盘对咱么来说还是很危险的！";
            case 11:
                return "曹操：\n\t所以我们需要找最软的柿子捏！";
            case 12:
                return "典韦：\n\t大师兄说的是袁绍吧。";
            case 13:
                return "曹操：\n\t典韦，把战书送给袁绍。";
            case 14:
                return "曹操：\n\t董卓这次的失败，必定会导致袁绍将北方势力建立起来，所以趁他根基未稳的时候灭了他。";
            case 15:
                return "典韦：\n\t袁绍虽出自名门望族，统兵数十万，还是被大师兄打败了！";
            case 16:
                return "典韦：\n\t大师兄，你太强悍了，崇拜你！";
            case 17:
                return "曹操：\n\t我不强悍！";
            case 18:
                return "典韦：\n\t你的缺点就是你太谦虚了！";
            case 19:
                return "曹操：\n\t我是非常非常非常的强悍！";
            case 20:
                return "典韦：\n\t变的太快了吧！";
            case 21:
                return "蔡文姬：\n\t行了行了，既然袁绍以被我们吃掉了，下一个目标可就是兵精马壮的孙坚了。";
            case 22:
                return "曹操：\n\t孙坚虽然兵力强横，但我已有了战胜孙坚的方法。";
            case 23:
                return "曹操：\n\t只要攻下江夏、建业、交州三座经济型城市之后，孙坚的资金必定周转不开，那时我们就趁虚而入。";
            case 24:
                return "蔡文姬：\n\t大师兄果然够狠！";
            case 25:
                return "蔡文姬：\n\t袁绍和孙坚已经被咱们征服了，我觉得决战之机已经成熟。";
            case 26:
                return "典韦：\n\t董卓已经集结了人马，看来真正的战争开始了。";
            case 27:
                return "曹操：\n\t决战之时已到，只有赢家才会被称为“一统三国”。";
            case 28:
                return "曹操消灭了最后的敌方势力，称为了一统三国的君主。";
            case 29:
                return "策划大叔：\n\t节目的最后，请每人说两句话作为今天的结尾。";
            case 30:
                return "典韦：\n\t就剩两句了。";
            case 31:
                return "策划大叔：\n\t对，两句话。";
            case 32:
                return "蔡文姬：\n\t典韦。";
            case 33:
                return "蔡文姬：\n\t我同意做你的妻子！";
            case 34:
                return "典韦：\n\t我还没求婚啊。";
            case 35:
                return "典韦：\n\t不过我愿意！";
            case 36:
                return "曹操：\n\t我不强悍！";
            case 37:
                return "曹操：\n\t我是非常非常非常的强悍！";
            case 38:
                return "典韦：\n\t都已经这么努力了，为什么失败的是我们？";
            case 39:
                return "蔡文姬：\n\t不怕，我们可以重新开始！";
            case 40:
                return "典韦：\n\t三师妹，听说大师兄被他们一百多人围殴了半个时辰，身子都没挨到地，看来大师兄的功力又增进了！";
            case 41:
                return "蔡文姬：\n\t他们是把大师兄绑树上打的。";
            case 42:
                return "典韦：\n\t原来如此，难怪大师兄这么恨董卓！";
            case 43:
                return "董卓：\n\t真是的，酒还没喝完，就有人来打扰我了。";
            case 44:
                return "典韦：\n\t董卓，你打我们师兄！";
            case 45:
                return "蔡文姬：\n\t我们俩今天就要你命！";
            case 46:
                return "蔡文姬：\n\t游戏最大年限已结束，请重新开始游戏！";
            case 47:
                return "董卓：\n\t今天喝的太醉了！";
            case 48:
                return "董卓：\n\t尽量的努力发展吧，因为等我率军攻来的时候，可别让我无聊，哈哈哈哈！";
            case 49:
                return "典韦：\n\t无法进攻剧情城市，必须触发相应剧情才能执行攻城。";
            case 50:
                return "蔡文姬：\n\t无法进攻不相邻的城市。";
            case 200:
                return "存储游戏成功！";
            case 201:
                return "游戏自动存储成功";
            case 300:
                return "升级武器成功！攻击力+2";
            case 301:
                return "升级防具成功！最大生命值+20";
            case 400:
                return "领取奇袭辽东任务";
            case 401:
                return "领取占领军粮库任务";
            case 402:
                return "领取夺帅任务";
            case 403:
                return "领取破坏经济任务";
            case 404:
                return "领取清扫任务";
            case 405:
                return "领取决战任务";
            case 500:
                return "奇袭辽东任务完成，获得资金3000！";
            case 501:
                return "占领军粮库任务完成，获得强化宝石10颗！";
            case 502:
                return "夺帅任务完成，获得资金5000、升级宝石20颗！";
            case 503:
                return "破坏经济任务完成，获得资金4000！";
            case 504:
                return "清扫任务完成，获得资金5000、升级宝石20颗！";
            case 505:
                return "";
            case 506:
                return "在策略界面3键查看当前任务，蓝色箭头标记当前任务需要攻打的城池！";
            case 507:
                return "夺得城池，获得资金1000，强化宝石2个。";
            case 10001:
                return "典韦：\n\t惨了，曹操为人心胸狭窄，这次无功而发肯定悲剧！";
            case 10002:
                return "蔡文姬：\n\t想逃出我的五指山，门也没有啊！";
            case 10003:
                return "典韦：\n\t啊，我感觉到了，拂过我悲惨人生中的一缕春风！";
            case 10004:
                return "蔡文姬：\n\t恩，我的计划是留最大的那颗宝石留给我做嫁妆用！";
            // Any id outside the listed cases lands here, including gaps between groups such as 51
            // or 199. Callers get null and must handle a missing message.
            default:
                return null;
        }
    }

    public final int getLevel()
    {
        return level;
    }

    /**
     * Stores the value exactly as given; zero or negative levels are not rejected.
     */
    public final void setLevel(int value)
    {
        level = value;
    }

    public final int getMode()
    {
        return mode;
    }

    /**
     * Stored unchecked, like the other counters.
     */
    public final void setMode(int value)
    {
        mode = value;
    }

    public final int getPhase()
    {
        return phase;
    }

    /**
     * No ordering with stage is enforced; each is set independently.
     */
    public final void setPhase(int value)
    {
        phase = value;
    }

    public final int getStage()
    {
        return stage;
    }

    /**
     * Overwrites the stage directly, with no side effects on the other counters.
     */
    public final void setStage(int value)
    {
        stage = value;
    }
}

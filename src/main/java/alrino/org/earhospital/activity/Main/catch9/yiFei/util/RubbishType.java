/*
 * Medical waste categories. Each enum constant pairs a numeric id from 1 to 6 with its Chinese
 * display name, read through getTypeID and getName.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.util;

/**
 * 垃圾类型
 */
public class RubbishType {

    private static final int GAN_RAN	= 1;	//感染性
    private static final int BING_LI	= 2;	//病理性
    private static final int SUN_SHANG	= 3;	//损伤性
    private static final int YAO_WU		= 4;	//药物性
    private static final int HUA_XUE	= 5;	//化学性
    private static final int OTHERS		= 6;	//其他

    /**
     * The int constants are private, so outside code can reach the ids only through these
     * constants.
     */
    public enum Type {
        _GAN_RAN(GAN_RAN,  "感染性"),
        _BING_LI(BING_LI,  "病理性"),
        _SUN_SHANG(SUN_SHANG, "损伤性"),
        _YAO_WU(YAO_WU,   "药物性"),
        _HUA_XUE(HUA_XUE,  "化学性"),
        _OTHERS(OTHERS,   "其他");

        Type(int i, String s) {
            this.name = s;
            this.typeID = i;
        }

        public final String name;
        public final int typeID;

        public String getName() {
            return name;
        }

        public int getTypeID() {
            return typeID;
        }

    }
}

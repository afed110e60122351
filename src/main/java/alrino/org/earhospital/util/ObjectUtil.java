package alrino.org.earhospital.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.os.EnvironmentCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class ObjectUtil {
    public static String totalMoney(double num) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so 2.675 stays 2.675 and
        // comes out as "2.68".
        BigDecimal b = BigDecimal.valueOf(num);
        // Rounding half-up to two places first means the "0.00" format below only has to pad, for
        // example 3 becomes "3.00".
        double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        DecimalFormat df = new DecimalFormat("0.00");
        String p = df.format(f1);
        return p;
    }


    /**
     * Throwing here blocks creating an instance even through reflection, so the class is only used
     * through its static methods.
     */
    private ObjectUtil() {
        throw new AssertionError();
    }

    public static boolean isEquals(Object actual, Object expected) {
        // The identity test handles two nulls and the same reference; otherwise a null actual
        // matches only a null expected, and a non-null actual decides through its own equals.
        return actual == expected
                || (actual == null ? null == expected : actual.equals(expected));
    }

    /**
     * 判断字符串是否全部为数字
     *
     * @param str
     * @return 只有全部为数字的字符串才返回true
     */
    public static boolean isNumericGt0(String str) {
        // The pattern needs one or more digits and nothing else, so "0" and "007" match, while ""
        // and "-1" do not; a null str throws from matcher.
        Pattern pattern = Pattern.compile("^([0-9][0-9]*)$");
        return pattern.matcher(str).matches();
    }

    /**
     * 判定浮点数为正浮点数
     *
     * @param str
     * @return
     */
    public static boolean isPositiveDecimal(String str) {
        if (str == null || str.trim().equals("")) {
            return false;
        }
        // Both branches need a decimal point, with an optional leading '+': "0.5", "+12." and
        // "0.0" match, but "12" and "-1.5" do not.
        Pattern pattern = Pattern
                .compile("\\+{0,1}[0]\\.[0-9]*|\\+{0,1}[1-9]\\d*\\.\\d*");
        return pattern.matcher(str).matches();
    }

    /**
     * 判断是不是空字符串，null、只含空白或内容为"null"都视为空
     */
    public static boolean isBlank(String str) {
        // Only an exact "null" counts as blank; " null " is neither empty after trimming nor equal
        // to "null", so it returns false.
        return str == null || str.trim().length() == 0 || str.equals("null");
    }

    /**
     * Every list element must be Serializable, or writeObject throws NotSerializableException.
     * Base64.DEFAULT adds line breaks to long output, and String2SceneList decodes with the same
     * flag.
     */
    public static String SceneList2String(List l) throws IOException {
        // 实例化一个ByteArrayOutputStream对象，用来装载序列化后的字节。
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // 然后将得到的字符数据装载到ObjectOutputStream
        ObjectOutputStream oos = new ObjectOutputStream(baos);

        // writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它
        oos.writeObject(l);

        // 最后，用Base64.encode将字节文件转换成Base64编码保存在String中

        String temp = new String(Base64.encode(baos.toByteArray(),
                Base64.DEFAULT));

        // 关闭ObjectOutputStream
        oos.close();
        return temp;
    }

    public static List String2SceneList(String str)
            throws StreamCorruptedException, IOException, ClassNotFoundException {

        // Base64 text is ASCII, so the platform charset used by getBytes does not change the
        // decoded bytes.
        byte[] data = Base64.decode(str.getBytes(), Base64.DEFAULT);

        // 创建一个新的 ByteArrayInputStream，使其使用 data作为其缓冲区数组
        ByteArrayInputStream bios = new ByteArrayInputStream(data);

        // 创建从 ByteArrayInputStream 读取 Java 对象的 ObjectInputStream。
        // readObject 方法用于从 ObjectInputStream 读取一个对象
        ObjectInputStream ois = new ObjectInputStream(bios);
        List l = (List) ois.readObject();
        ois.close();
        return l;
    }

    /**
     * 获取版本号
     *
     * @param context
     * @return 当前应用的版本号
     */
    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails, so callers cannot tell a failed lookup from a
        // real code of 0.
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 如果字符串是null则返回空字符串
     *
     * @param object
     * @return
     */
    public static String nullStrToEmpty(Object object) {
        return object == null ? "" : (object instanceof String ? (String) object
                : object.toString());
    }

    public static Long[] transformLongArray(long[] aLong) {
        Long[] bLong = new Long[aLong.length];
        for (int i = 0; i < aLong.length; i++) {
            // Each value is boxed on its own; the result has the same length and order.
            bLong[i] = aLong[i];
        }
        return bLong;
    }

    public static long[] transformLongArray(Long[] aLong) {
        long[] bLong = new long[aLong.length];
        for (int i = 0; i < aLong.length; i++) {
            // Unboxing a null element throws NullPointerException, so the input must contain no
            // nulls.
            bLong[i] = aLong[i];
        }
        return bLong;
    }

    public static Integer[] transformIntArray(int[] aInt) {
        Integer[] bInt = new Integer[aInt.length];
        for (int i = 0; i < aInt.length; i++) {
            bInt[i] = aInt[i];
        }
        return bInt;
    }

    public static int[] transformIntArray(Integer[] aInt) {
        int[] bInt = new int[aInt.length];
        for (int i = 0; i < aInt.length; i++) {
            bInt[i] = aInt[i];
        }
        return bInt;
    }

    /**
     * A null sorts before any non-null value, and two nulls are equal. A non-null actual must
     * implement Comparable or the cast throws ClassCastException.
     */
    public static <V> int compare(V actual, V expected) {
        if (actual == null) {
            return expected == null ? 0 : -1;
        } else if (expected == null) {
            return 1;
        } else {
            @SuppressWarnings("unchecked")
            Comparable<V> comparable = (Comparable<V>) actual;
            return comparable.compareTo(expected);
        }
    }

    /**
     * 对象转字符串，为null或空串时返回默认值
     *
     * @param value        接受的对象
     * @param defaultValue 默认对象
     * @return 对象的字符串形式或默认值
     */
    public static String toString(Object value, String defaultValue) {
        // The value is turned into text only after the null check, so a null gives defaultValue
        // rather than "null".
        return (value == null || "".equals(String.valueOf(value))) ? defaultValue
                : (String.valueOf(value));
    }

    public static String toString(Object value) {
        return value == null ? "" : (String.valueOf(value));
    }

    /**
     * 转为保留两位小数的Double，无法解析时返回0
     *
     * @param value
     * @return
     */
    public static Double toDouble(Object value) {
        BigDecimal parse = toBigDecimal(value);
        // Rounds half-up to two places, so "3.145" becomes 3.15; text that will not parse gives
        // 0.0.
        return parse == null ? 0d : parse.setScale(2,
                BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static Float toFloat(Object value) {
        BigDecimal parse = toBigDecimal(value);
        // Keeps one decimal place, so "2.45" becomes 2.5.
        return parse == null ? 0f : parse.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static Integer toInteger(Object value) {
        try {
            BigDecimal parse = toBigDecimal(value);
            // intValue drops any fraction, so "7.9" becomes 7.
            return parse == null ? 0 : parse.intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    public static BigDecimal toBigDecimal(Object object) {
        try {
            // A null object becomes the text "null", which BigDecimal rejects, so both null and
            // bad text return null.
            return new BigDecimal(String.valueOf(object));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 将dp值转换为px值
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取当前日期及前两天日期
     *
     * @return 今天、一天前、二天前的日期
     */
    public static String[] getTime() {
        long time = System.currentTimeMillis();
        // One day is 86,400,000 ms; the two-day product, 172,800,000, still fits in int.
        long time2 = System.currentTimeMillis() - (long) (1000 * 60 * 60 * 24);// 一天前
        long time3 = System.currentTimeMillis() - (long) (1000 * 60 * 60 * 24 * 2);// 二天前

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String[] time4 = new String[3];
        // Dates are formatted in the device's default time zone, with today first.
        time4[0] = df.format(new Date(time));
        time4[1] = df.format(new Date(time2));
        time4[2] = df.format(new Date(time3));

        return time4;
    }

    public static String formatMoney(BigDecimal bigDecimal) {
        DecimalFormat df = new DecimalFormat("#0.00");
        // DecimalFormat rounds half-even by default, so 2.125 gives "2.12" while 2.135 gives
        // "2.14".
        return df.format(bigDecimal);
    }


    public static int parseColor(String colorStr) {
        try {
            // Removing every '#' and adding one back accepts both "ff0000" and "#ff0000"; a null
            // or bad value falls back to one fixed color.
            colorStr = colorStr.replace("#", "");
            return Color.parseColor("#" + colorStr);
        } catch (Exception e) {
            return Color.parseColor("#595959");
        }
    }


    public static String formet2(float value) {
        // Uses the default locale, so the decimal separator may be a comma.
        return String.format("%.2f", value);
    }

    public static Date parseData(String str) {
        //注意格式化的表达式
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date();
        try {
            // On a ParseException d keeps the current time, so callers get now instead of an
            // error.
            d = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }


    /** What the device keeps of an account's password: a PBKDF2 digest salted with the account, in hex. */
    public static String passwordDigest(String account, String password) {
        try {
            // The salt is "user:" plus the account in UTF-8, with 10,000 iterations and 256 bits
            // of output, so the same account and password always give the same digest.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), ("user:" + account).getBytes(StandardCharsets.UTF_8), 10000, 256);
            // The signum 1 keeps the bytes unsigned, and toString(16) drops leading zeros, so the
            // hex can be shorter than 64 characters.
            return new BigInteger(1, SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded()).toString(16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a year of the Gregorian calendar has a 29 February. */
    public static boolean isLeapYear(int year) {
        // A century year is a leap year only if it divides by 400: year 100 is not, year 400 is.
        return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
    }

    public static String dateParseString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String d = "2019-12-12";
        try {
            // A null date throws here and is caught, so the fixed string set above is returned.
            d = format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    public static Uri createImageUri(Context context) {

        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            // The context must be an Activity or the cast throws. Each call inserts a new empty
            // image row and returns its content Uri.
            return ((Activity) context).getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new ContentValues());
        } else {
            return ((Activity) context).getContentResolver().insert(
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    new ContentValues());
        }
    }


    public static File getNewFile(Context context, String suffix) {
        // Names have one-second precision, so two calls in the same second with the same suffix
        // give the same file.
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        File path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!path.exists()) {
            // mkdir creates only the last folder, so the parent folders must already exist.
            path.mkdir();
        }
        File file = new File(path, time + suffix);
        String state = EnvironmentCompat.getStorageState(file);
        // A file is returned only when the storage holding it is mounted; otherwise the result is
        // null.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return file;
        }
        return null;
    }


    public static Bitmap getYaSuo(Bitmap bit) {       //将图片缩小为一半
        Matrix m = new Matrix();
        // Both sides are halved with filtering, for example 1000x800 becomes 500x400.
        m.setScale(0.5f, 0.5f);
        return Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), m, true);
    }


    public static Bitmap getBitmapFromUri(Context context, Uri uri) {  //根据存储路径获取bitmap
        try {
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // BitmapFactory returns null when the data cannot be decoded, so a null result can
            // mean bad data or a failed open.
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            // The descriptor is closed only after decoding has read from it.
            parcelFileDescriptor.close();
            return image;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}

/*
 * Prepares outgoing text by encrypting it with AESOperator.getInstance() and then URL-encoding it
 * as UTF-8; receive undoes these steps in reverse order. Both methods print the exception and
 * return null on any failure.
 */
package alrino.org.earhospital.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class SendUtil {

    public static String send(String s){
        try {
            String encrypt = AESOperator.getInstance().encrypt(s);
            String encode = URLEncoder.encode(encrypt, "UTF-8");

            return encode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String receive(String s){
        try {
            String decode = URLDecoder.decode(s, "UTF-8");
            String decrypt = AESOperator.getInstance().decrypt(decode);
            return decrypt;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }
}

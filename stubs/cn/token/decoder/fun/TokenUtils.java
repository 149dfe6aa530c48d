// Plain stand-in for the box maker's sign-in encoder (not served). Its output is Base64 of
// "sn:srcType:pwd", which the stand-in server (stubs/server) reads back.
package cn.token.decoder.fun;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class TokenUtils {
    public static String authInfoEncode(String sn, int srcType, String pwd) {
        return Base64.getEncoder().encodeToString((sn + ":" + srcType + ":" + pwd).getBytes(StandardCharsets.UTF_8));
    }
}

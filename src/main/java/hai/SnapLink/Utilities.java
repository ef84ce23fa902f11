/*
 * Static helpers that turn byte buffers into hex, plain and UTF-8 strings, and convert raw
 * temperature codes to and from Fahrenheit or Celsius degrees. IncTemp and DecTemp go from raw to
 * degrees, take one step, then convert back to raw.
 */
package hai.SnapLink;

import hai.SnapLink.Controller.Enums.enuTempFormat;

import java.io.UnsupportedEncodingException;

public class Utilities {
    /**
     * Dashes are removed first, so "0A-FF" yields {0x0A, (byte)0xFF}. An odd digit count makes
     * charAt(i+1) throw.
     */
    public static byte[] HexStringToByteArray(final String S) {
        String Replaced = S.replaceAll("-","");
        int len = Replaced.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(Replaced.charAt(i), 16) << 4)
                                  + Character.digit(Replaced.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Each byte from S to the end of the array becomes two lowercase hex digits. Adding 0x100
     * forces a third digit: 0x0A gives "10a", and substring(1) keeps "0a".
     */
    public static String ByteArrayToString(final byte[] Buffer,final int S,final int L) {
        String result ="";
        for(int i=S;i<Buffer.length;i++)
            result += Integer.toString((Buffer[i] & 0xff) + 0x100, 16).substring(1);
        return result;
    }
    
    /**
     * Reading stops after L characters, at a zero byte, or once S+i passes Buffer[1]+1.
     */
    public static String NameToString(final byte[] Buffer,final int S,final  int L) {
        final StringBuilder sb = new StringBuilder();
        for(int i=0;i<L && Buffer[S+i]!=0 && (S+i)<=(Buffer[1]+1);i++) {
            final int c = Buffer[S+i] & 0xff;
            sb.append((char) c);
        }
        return new String(sb);
    }

    /**
     * If UTF-8 were unavailable, the result would be an empty string.
     */
    public static String MetaToString(final byte[] Buffer,final int S,final int L) {
        String SS="";
        try {
            SS = new String(Buffer,S,L,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return SS;
    }

    /**
     * Fahrenheit is raw*9/10, rounded half up, minus 40: raw 100 gives 900, then 90, then 50.
     * Celsius is raw/2 - 40: raw 120 gives 20.0.
     */
    public static double EncodeFromOmniTemp(enuTempFormat F,short omnitemp) {
        double d;
        if (F == enuTempFormat.F)
        {
            if (omnitemp == 0)
                d = 44.0d;
            else
            {
                int t = omnitemp * 9;
                int mod = t % 10;
                t = (int)((double)t / 10.0d);
                if (mod >= 5)
                    t += 1;
                t -= 40;
                d = (double)t;
            }
        }
        else
        {
            if (omnitemp == 0)
                d = 80.0d;
            else
                d = (double)omnitemp / 2.0d - 40.0d;
        }
        return d;
    }


    /**
     * One step is 1 degree F or 0.5 degree C, which is one raw unit in Celsius: raw 120 gives
     * 20.0, then 19.5, then 119.
     */
    public static int DecTemp(enuTempFormat F,short omniTemp) {
        double ht = EncodeFromOmniTemp(F,omniTemp);
        if ( F == enuTempFormat.F) ht -= 1.0d;
        else ht -= 0.5d;

        return EncodeToOmniTemp(F,ht);
    }

    public static int IncTemp(enuTempFormat F,short omniTemp) {
         double ht = EncodeFromOmniTemp(F,omniTemp);
         if ( F == enuTempFormat.F) ht += 1.0d;
         else ht += 0.5d;
         return EncodeToOmniTemp(F,ht);
    }

    /**
     * Inverse of EncodeFromOmniTemp: 50 F gives 900/9 = 100, with one added when the remainder
     * exceeds 5, and 20 C gives 120. A temperature of exactly 0 returns raw 0.
     */
    public static int EncodeToOmniTemp(enuTempFormat F,double temp) {
        int i=0;
        if (F == enuTempFormat.F)
        {
            if (temp != 0)
            {
                int t = (int)((temp + 40.0d) * 10.0d);
                int mod = t % 9;
                i = (int)(t / 9);
                if (mod > 5)
                    i += 1;
            }
        }
        else
        {
            if (temp != 0)
                i = (int)((temp + 40.0d) * 2.0d);
        }
        return i;
    }

}

/*
 * Builds SHA-256 hex codes from an employee hash ID plus a timestamp at minute resolution.
 * getHashEmployeeCodeList uses hashEmployeeCode to make one code for each minute within two
 * minutes either side of now.
 */
package com.obrolor.atdapplication.base;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class Utils {

    public static ArrayList<String> getHashEmployeeCodeList(String hashEmployeeId){

        ArrayList<String> employeeCodeList = new ArrayList<>();

        Date currentTime = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(currentTime);

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);

        // Offsets -2..2 give five codes, oldest first; at 10:30 the strings run from 10:28 to
        // 10:32, and Calendar.add carries across hour and day boundaries. Each add is undone right
        // after formatting, so every offset is measured from now.
        for (int i = -2; i <= 2; i++){
            calendar.add(Calendar.MINUTE, i);
            String currentDateString = format.format(calendar.getTime());
            calendar.add(Calendar.MINUTE, -i);
            employeeCodeList.add(hashEmployeeCode(hashEmployeeId, currentDateString));
        }

        return employeeCodeList;
    }

    public static String hashEmployeeCode(String hashEmployeeId, String currentDateString) {
        String employeeCode = hashEmployeeId + currentDateString;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");

            digest.update(employeeCode.getBytes(StandardCharsets.UTF_8));

            byte[] messageDigest = digest.digest();
            StringBuilder stringBuilder = new StringBuilder();

            // Masking with 0xff stops negative bytes from sign-extending, so each byte becomes
            // exactly two lowercase hex digits and the result is 64 characters long.
            for (byte b : messageDigest) {
                stringBuilder.append(String.format("%02x", b & 0xff));
            }

            return String.valueOf(stringBuilder);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when SHA-256 is unavailable, in which case the result is an empty string.
        return "";
    }
}

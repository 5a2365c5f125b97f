/*
 * Static helpers for user feedback (a blocking alert dialog and Toasty toasts), for locking and
 * unlocking touch input on an activity window, for device and build strings, for a rounded
 * background shape and for formatting milliseconds as text. It also draws a set of distinct tarot
 * card numbers, each given a random up or down direction. The only state is a context field set by
 * initialize.
 */
package com.daltabex.application.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Utils {
    private static Context context;
    /**
     * The dialog cannot be dismissed with back or an outside tap, so the user must press OK.
     */
    public static void showMessageBox(Context _context, String sMessage){
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setMessage(sMessage)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    public static void initialize(Context _context){
        context = _context;
    }

    public static String getDeviceBrand() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersion() {
        return "7.2.3";
    }

    /**
     * Each toast helper catches and logs any exception under "TOAST", so a bad or finished context
     * never crashes the caller.
     */
    public static void errorToast(Context _context, String sMessage){
        try {Toasty.error(_context, sMessage, Toast.LENGTH_SHORT, true).show();} catch (Exception e){Log.e("TOAST", e.toString());}
    }

    public static void successToast(Context _context, String sMessage){
        try {Toasty.success(_context, sMessage, Toast.LENGTH_SHORT, true).show();} catch (Exception e){Log.e("TOAST", e.toString());}
    }

    public static void infoToast(Context _context, String sMessage){
        try {Toasty.info(_context, sMessage, Toast.LENGTH_SHORT, true).show();} catch (Exception e){Log.e("TOAST", e.toString());}
    }

    public static void warningToast(Context _context, String sMessage){
        try {Toasty.warning(_context, sMessage, Toast.LENGTH_SHORT, true).show();} catch (Exception e){Log.e("TOAST", e.toString());}
    }

    public static void disableUserInteraction(Activity activity){
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches until enableUserInteraction
        // clears it, so every path that calls this must also call that.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public static void enableUserInteraction(Activity activity){
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public static void setRoundedDrawable(Context context, View view, String sColor, String sBorderColor){
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // The radius is in pixels, so it looks smaller on denser screens.
        shape.setCornerRadius( 20 );
        // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for text it cannot parse.
        shape.setColor(Color.parseColor(sColor));
        view.setBackgroundDrawable(shape);
    }

    public static String getDate(long milliSeconds, String dateFormat){
        // A new formatter is built for each call with the default locale and time zone. For
        // example, getDate(0, "yyyy-MM-dd") gives "1970-01-01" under UTC but "1969-12-31" west of
        // it.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Returns number maps, each with "no" as a card number from "1" to "78" and "direction" as
     * "up" or "down", in the order the cards were drawn.
     */
    public static List<Map<String, String>> chooseTarotCards(int number){
        Random rand = new Random();
        List<String> ChosenCards;
        while (true) {
            ChosenCards = new ArrayList<>();
            int iCount = 0;
            int iBreakCount = 0;
            // draw up to 50 times per attempt (until complete when number exceeds 50), skipping duplicates
            while (iCount < number) {
                // Caps an attempt at 50 draws when at most 50 cards are needed; larger requests
                // draw until complete. If too many duplicates leave it short, for example
                // 40 unique cards when 45 were needed, the attempt is discarded and the outer loop
                // retries.
                if(iBreakCount == 50 && number <= 50){
                    break;
                }
                // nextInt(78) yields 0 to 77, so adding one gives 1 to 78.
                int n = rand.nextInt(78) + 1;
                // Numbers are stored as strings, so contains compares their text.
                if (ChosenCards.contains(n + "")) {
                    // This cancels the increment below, so a duplicate draw does not count toward
                    // the total, while iBreakCount still counts it.
                    iCount--;
                } else {
                    ChosenCards.add(n + "");
                }
                iCount++;
                iBreakCount++;
            }
            // For number 3, three distinct cards almost always arrive within the first 50 draws,
            // so this passes on the first attempt.
            if (ChosenCards.size() >= number) {
                break;
            }
        }
        List<Map<String, String>> TarotCards = new ArrayList<>();
        for(String sCard : ChosenCards){
            String sUpOrDown = "";
            // Each card's direction is an independent fair coin flip.
            if(rand.nextBoolean()){
                sUpOrDown = "up";
            } else {
                sUpOrDown = "down";
            }

            Map<String, String> TarotCard = new HashMap<>();
            TarotCard.put("no", sCard);
            TarotCard.put("direction", sUpOrDown);

            TarotCards.add(TarotCard);
        }

        return TarotCards;
    }
}

/*
 * Exposes a synchronous regex test to React Native JavaScript, which finds the module by the name
 * getName returns and gets back whether the given pattern matches anywhere in the string, ignoring
 * case.
 */
package com.pelteren.app;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaliberNativeUtils extends ReactContextBaseJavaModule {
    CaliberNativeUtils(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "CaliberNativeUtils";
    }

    /**
     * Blocking synchronous, so the JavaScript caller waits for the boolean directly instead of
     * getting a promise.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean regexCheckForEmojis(String str, String regexPattern) {
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(str);

        // find() accepts a match anywhere in the string, not only one spanning all of it.
        return matcher.find();
    }
}

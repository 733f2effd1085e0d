// Stand-in for the GPS platform's sign-in SDK (com.bdconnect.sgt), which cannot be had here.
// A sign-in with no server: an 11-digit number is accepted as its own id, anything else is refused.
package com.bdconnect.sgt;

import android.content.Context;

public class Bd_dataconnect {

    public Bd_TParams CheckMobileNumber(String number, Context context) {
        if (number != null && number.matches("\\d{11}")) {
            return new Bd_TParams("0", number, "");
        }
        return new Bd_TParams("1", "", "手机号码不正确");
    }

    /** No server holds parameters: every one answers success with an empty value. */
    public Bd_TParams GetParameter(String id, String name, Context context) {
        return new Bd_TParams("0", "", "");
    }

    /** No push server to register with. */
    public void saveClientId(String clientId, String ids, Context context, String packageName, String version) {
    }
}

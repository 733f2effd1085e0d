// Stand-in for the GPS platform's sign-in SDK (com.bdconnect.sgt), which cannot be had here.
// The answer of one request: a code ("0" = success), Ferr (the value) and Return (a message).
package com.bdconnect.sgt;

public class Bd_TParams {
    private final String mFcode;
    private final String mFerr;
    private final String mReturn;

    public Bd_TParams(String fcode, String ferr, String ret) {
        mFcode = fcode;
        mFerr = ferr;
        mReturn = ret;
    }

    public String getFcode() {
        return mFcode;
    }

    public String getFerr() {
        return mFerr;
    }

    public String getReturn() {
        return mReturn;
    }
}

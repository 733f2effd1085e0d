/*
 * Holds the web service base address, the product key, the query strings for user account actions
 * and fixed page addresses. Each action string starts with '?' so it forms the query after
 * BASE_URL, and all but the app version string end with '&' so further parameters follow directly.
 */
package com.telvitor.lande.oupai_no_login.constants;

public class URLs {
    public static final String BASE_URL = "https://api.vendor.example/index.php";
    public static final String PRODUCT_KEY = "YOUR_PRODUCT_KEY";

    // 注册Url
    public static final String REGISTER_URL =
            "?g=Api&m=User&a=Register&";

    // 登录Url
    public static final String LOGIN_URL =
            "?g=Api&m=User&a=Login&";

    // 获取图形验证码Url
    public static final String CAPTCHA_URL =
            "?g=Api&m=User&a=Captcha&";

    // 获取故障码Url
    public static final String BREAKDOWNS_URL =
            "?g=Api&m=User&a=Breakdowns&";

    public static final String RESET_PASSWORD_URL =
            "?g=Api&m=User&a=Resetpass&";

    public static final String MODIFY_PASSWORD_URL =
            "?g=Api&m=User&a=Changepass&";

    /**
     * A product page address is made of this head, a page name and the tail, which adds the page
     * suffix and a fixed query string.
     */
    public static final String URL_PRODUCT_INFO_HEAD = "http://www.product.example/wx/";
    public static final String URL_PRODUCT_INFO_TAIL = ".aspx?from=singlemessage&isappinstalled=0";

    public static final String URL_NEWS = "http://www.company.example/co/page.htm";

    public static final String URL_HELP = "http://www.company.example/co/page.htm";

    public static final String URL_APP_VERSION =
            "?g=Api&m=User&a=Appversion";
}

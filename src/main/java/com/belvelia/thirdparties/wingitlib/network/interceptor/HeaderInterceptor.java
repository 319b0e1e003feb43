/*
 * OkHttp interceptor that copies each outgoing request and sets Accept plus up to three WINGiT
 * credential headers. The credentials are read from WINGiTConstant when the request is made, so
 * ids set later by initialize apply to the next request.
 */
package com.belvelia.thirdparties.wingitlib.network.interceptor;

import com.belvelia.thirdparties.wingitlib.WINGiTConstant;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the WINGiT credentials to every request. Values still empty are left out.
 */
public class HeaderInterceptor implements Interceptor {

    public HeaderInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any existing value instead of adding a second header of the same name.
        Request.Builder builder = chain.request().newBuilder()
                .header("Accept", "application/json");
        addHeader(builder, "X-WINGiT-AppId", WINGiTConstant.WINGiT_APP_ID);
        addHeader(builder, "X-WINGiT-AppSecret", WINGiTConstant.WINGiT_APP_SECRET);
        addHeader(builder, "X-WINGiT-UserId", WINGiTConstant.WINGiT_USER_ID);
        return chain.proceed(builder.build());
    }

    private static void addHeader(Request.Builder builder, String name, String value) {
        // A null or empty value skips the header, so an empty app secret is simply not sent.
        if (value != null && !value.isEmpty()) {
            builder.header(name, value);
        }
    }
}

/*
 * Exchanges an OAuth2 authorization code for a Token. access_token posts the client id and secret,
 * the code, the redirect URI and grant_type authorization_code as form parameters. It then returns
 * the handler's Future.
 */
package me.imid.fuubo.vendor.weibo;

import com.ning.http.client.AndroidAsyncHandler;
import com.ning.http.client.RequestBuilder;
import com.ning.http.client.Response;

import java.io.IOException;
import java.util.concurrent.Future;

import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.http.FuuboHttpClient;
import me.imid.fuubo.type.weibo.Token;

public class OAuth2 {

    /**
     * Under OAuth2, redirect_uri has to match the one used when the code was issued. grant_type is
     * fixed here, so this method handles only the authorization-code flow.
     */
    public static Future<Token> access_token(String client_id, String client_secret, String code, String redirect_uri, FuuboBaseAsyncHandler<Token> handler) throws IOException {
        RequestBuilder requestBuilder = new RequestBuilder("POST").setUrl(
                "https://api.weibo.com/oauth2/access_token").addParameter("client_id",
                client_id).addParameter("client_secret", client_secret).addParameter(
                "code", code).addParameter("grant_type", "authorization_code").addParameter(
                "redirect_uri",redirect_uri);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    public static abstract class OAuthAsyncHandler extends AndroidAsyncHandler<String> {
        private final Response.ResponseBuilder builder = new
                Response.ResponseBuilder();
    }

}

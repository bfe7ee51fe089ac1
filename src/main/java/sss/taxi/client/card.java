/*
 * Opens a card payment page in a WebView by POSTing a form to the payment service. The order
 * fields come from MainActivity.pay_xml through get_xml: account, domain, service URL, signature,
 * order id and date, amount, and the optional recToken, mobile and email. The order is sent as one
 * product named after the order reference, priced at the full amount with a count of 1, in UAH.
 * MyWebViewClient keeps every followed link inside the same WebView.
 */
package sss.taxi.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

public class card extends Activity {

    /**
     * Static so other code can reach the page; onDestroy clears it.
     */
    public static WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        web = (WebView) findViewById(R.id.web);
        // Scripts run in the loaded page, and the custom client below handles navigation.
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new MyWebViewClient());


        String url="https://secure.wayforpay.com/pay";

        String merchantAccount=MainActivity.get_xml(MainActivity.pay_xml,"account");
        String merchantDomainName=MainActivity.get_xml(MainActivity.pay_xml,"domain");
        String serviceUrl =	MainActivity.get_xml(MainActivity.pay_xml,"url");
        String merchantSignature=MainActivity.get_xml(MainActivity.pay_xml,"sign");
        String orderReference=MainActivity.get_xml(MainActivity.pay_xml,"order_id");
        String orderDate=MainActivity.get_xml(MainActivity.pay_xml,"order_date");
        String amount=MainActivity.get_xml(MainActivity.pay_xml,"amount");
        String currency="UAH";
        // Product name and price reuse the order reference and amount, so the single product line
        // totals the order amount.
        String productName=orderReference;
        String productPrice=amount;
        String productCount="1";
        String defaultPaymentSystem="card";

        String clientFirstName="";
        String clientLastName="";
        String clientAddress="";
        String clientCity="";
        String clientPhone="";
        String clientEmail="";
        String recToken_pay="";
        // Only my_lang 0 and 1 are mapped, so 2 and any other value keep "RU".
        String language="RU";

        if(MainActivity.my_lang==0){language="RU";}
        if(MainActivity.my_lang==1){language="UA";}


        String recToken=MainActivity.get_xml(MainActivity.pay_xml,"recToken");
        // recToken is added only when non-empty and carries its own leading "&" so it can be
        // joined as is; if encoding fails it stays empty and is left out.
        if(recToken.length()>0){try{recToken_pay="&recToken="+URLEncoder.encode(recToken, "UTF-8");}catch (Exception e){}}


        // get_xml must return a non-null string here, because length() is called on it directly.
        String mobil=MainActivity.get_xml(MainActivity.pay_xml,"mobil");if(mobil.length()>0){clientPhone=mobil;}
        String email=MainActivity.get_xml(MainActivity.pay_xml,"email");if(email.length()>0){clientEmail=email;}


        String url_post="";
        try{
            // Builds an application/x-www-form-urlencoded body, with every value URL-encoded in
            // UTF-8; "%5B%5D" is an encoded "[]", so the keys reach the server as productName[],
            // productPrice[] and productCount[]. If encoding throws, the body stays empty.
            url_post="serviceUrl="+URLEncoder.encode(serviceUrl,"UTF-8")+
                    "&merchantAccount="+URLEncoder.encode(merchantAccount,"UTF-8")+
                    "&merchantAuthType="+URLEncoder.encode("SimpleSignature","UTF-8")+
                    "&merchantDomainName="+URLEncoder.encode(merchantDomainName,"UTF-8")+
                    "&merchantSignature="+URLEncoder.encode(merchantSignature,"UTF-8")+
                    "&orderReference="+URLEncoder.encode(orderReference,"UTF-8")+
                    "&orderDate="+URLEncoder.encode(orderDate,"UTF-8")+
                    "&amount="+URLEncoder.encode(amount,"UTF-8")+
                    "&currency="+URLEncoder.encode(currency,"UTF-8")+
                    "&orderTimeout="+URLEncoder.encode("49000","UTF-8")+
                    "&language="+URLEncoder.encode(language,"UTF-8")+
                    recToken_pay+
                    "&defaultPaymentSystem="+URLEncoder.encode(defaultPaymentSystem,"UTF-8")+
                    "&productName%5B%5D="+URLEncoder.encode(productName,"UTF-8")+
                    "&productPrice%5B%5D="+URLEncoder.encode(productPrice,"UTF-8")+
                    "&productCount%5B%5D="+URLEncoder.encode(productCount,"UTF-8")+
                    "&clientEmail="+URLEncoder.encode(clientEmail,"UTF-8")+
                    "&clientPhone="+URLEncoder.encode(clientPhone,"UTF-8")+
                    "&clientFirstName="+URLEncoder.encode(clientFirstName,"UTF-8")+
                    "&clientLastName="+URLEncoder.encode(clientLastName,"UTF-8")+
                    "&clientAddress="+URLEncoder.encode(clientAddress,"UTF-8")+
                    "&clientCity="+URLEncoder.encode(clientCity,"UTF-8")+
                    "&clientEmail="+URLEncoder.encode(clientEmail,"UTF-8")+
                    "&amount="+URLEncoder.encode(amount,"UTF-8")+
                    "&currency="+URLEncoder.encode(currency,"UTF-8")+
                    "&productName%5B%5D="+URLEncoder.encode(productName,"UTF-8")+
                    "&productPrice%5B%5D="+URLEncoder.encode(productPrice,"UTF-8")+
                    "&productCount%5B%5D="+URLEncoder.encode(productCount,"UTF-8")+
                    "&language="+URLEncoder.encode(language,"UTF-8")+
                    "&defaultPaymentSystem="+URLEncoder.encode(defaultPaymentSystem,"UTF-8")+
                    recToken_pay;
        }catch (Exception e) {}
        // The encoded body is plain ASCII, so getBytes() with the default charset yields the same
        // bytes.
        web.postUrl(url,url_post.getBytes());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is released while it is still this screen's, not a newer one's.
        if (web == findViewById(R.id.web)) web = null;
    }

    /**
     * Both overloads load the requested URL into the same view and return true, so links stay in
     * the app on newer and older API levels alike; the WebResourceRequest form is used from API
     * 24, the String form below that.
     */
    private class MyWebViewClient extends WebViewClient {
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}

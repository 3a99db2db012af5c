/*
 * Builds ad-server requests and queues them on HttpConnect's scheduler, with results delivered to
 * Response listeners. requestFalconAD posts device and screen details as a JSON string in the "cp"
 * form field, with a TOKEN header that getHeaderSign and getHeaderParmas derive from the key and
 * the current time. requestFmobiStatic and sendStatistics send GET requests whose outcome is only
 * logged. The private helpers assemble a ClientParam holding device (Dev) and ad-slot (Ar) data
 * and serialize it to JSON.
 */
package com.ly.adpoymer.http;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ly.adpoymer.model.ClientParam;
import com.ly.adpoymer.model.DeviceUtil;
import com.ly.adpoymer.util.ChannelUtils;
import com.ly.adpoymer.util.CryptoUtil;
import com.ly.adpoymer.util.DeviceUtils;
import com.ly.adpoymer.util.LogUtil;
import com.ly.adpoymer.util.ProjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdNetInterfaceManager {

    public static AdNetInterfaceManager sManager;
    public HttpConnect httpConnect;

    public AdNetInterfaceManager(Context context)
    {
        httpConnect = HttpConnect.getInstance(context);
    }
    /**
     * The instance is created on the first call, and HttpConnect receives the context given then;
     * contexts passed on later calls are ignored.
     */
    public static AdNetInterfaceManager getInstance(Context context){
        if(sManager == null) {
            sManager = new AdNetInterfaceManager(context);
        }
        return sManager;
    }

    public void requestFalconAD(String key , ClientParam.AdType adtype , Context context, Response.Listener reponseListener, Response.ErrorListener errorListener , int sc , int appid, int aid)
    {
        Map<String,String> postparm = new HashMap<>();
        // The timestamp and signature are produced once here and passed both to the TOKEN header
        // and to the runnable, so both carry the same time.
        String[] sign = getHeaderSign(key);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        JSONObject cpobj = new JSONObject();
        try {
            cpobj.put("appid",appid);
            cpobj.put("bn",Build.MODEL);
            cpobj.put("mn",Build.MANUFACTURER);
            cpobj.put("os",1);
            cpobj.put("aid",aid);
            // dw and dh come from the default display's current size, so their values swap when
            // the device rotates.
            cpobj.put("dw",windowManager.getDefaultDisplay().getWidth());
            cpobj.put("dh",windowManager.getDefaultDisplay().getHeight());
            cpobj.put("imei",DeviceUtils.getIMEI(context));
            cpobj.put("mac",DeviceUtils.getLocalMacAddress(context));
            cpobj.put("anid",DeviceUtils.getAnid(context));
            cpobj.put("density",String.valueOf(dm.density));
            cpobj.put("screen",DeviceUtils.getScreenOrientationType(context));
            cpobj.put("net",DeviceUtils.GetNetworkType(context));
            cpobj.put("mnc",DeviceUtils.getProvider(context));
            cpobj.put("ver","1");
            cpobj.put("longitude",DeviceUtil.getLocation(context).lng);
            cpobj.put("latitude",DeviceUtil.getLocation(context).lat);
            cpobj.put("os_version",DeviceUtils.getAndroidVersion());
        } catch (JSONException e) {
            e.printStackTrace();

        }
        // Serialization happens after the catch, so after a JSONException the fields put before
        // the failure are still sent.
        postparm.put("cp",cpobj.toString());
        httpConnect.getScheduler().execute(httpConnect.getHttpRunable("https://as.adserver.example/v2/cts/ch/1", "post",postparm,getHeaderParmas(sign,key),sign,reponseListener,errorListener));

    }
    public void requestFmobiStatic(String url)
    {
        httpConnect.getScheduler().execute(httpConnect.getHttpRunable(url, "get",null, null,null,new Response.Listener() {
            @Override
            public void onResponse(String response) {
                LogUtil.i("fmobi statictis send success "+response);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(String error) {
                LogUtil.i("fmobi statictis send error "+error);
            }
        }));

    }
    public void sendStatistics(Context context,int id, int type, int status, String uid, Response.Listener reponseListener, Response.ErrorListener errorListener)
    {
        // Example: id 5, type 2 and status 1 give the query "?id=5&type=2&status=1"; the response
        // and any error are only logged.
        String url = "http://api.v2.sdk.adserver.example/v1/event?id="+id+"&type="+type+"&status="+status;
        httpConnect.getScheduler().execute(httpConnect.getHttpRunable(url, "get",null,null,null,new Response.Listener() {
            @Override
            public void onResponse(String response) {
                LogUtil.i("fmobi sendStatistics send success "+response);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(String error) {
                LogUtil.i("fmobi sendStatistics send error "+error);
            }
        }));
    }
    /**
     * Fills a ClientParam for statistics with version 1.0, the current time in milliseconds, an
     * empty exdata and freshly read device data; no ad slots are set.
     */
    private ClientParam  getStatisticsParam(String appsn, ClientParam.AdType adtype, String assn, String pid, Context context){
        ClientParam clientparam = new ClientParam();
        clientparam.setVer(1.0f);
        clientparam.setTs(System.currentTimeMillis());
        clientparam.setPid(pid);
        clientparam.setAdtype(adtype);
        clientparam.setExdata("");
        clientparam.setDev(getDevBean(context));
        clientparam.setAppsn(appsn);
        clientparam.setAssn(assn);
        return clientparam;
    }

    /**
     * Like the statistics variant but with pid "fmobi", appsn from ChannelUtils.getKey, and sc ad
     * slots sized by getAr.
     */
    private ClientParam  getFalconAdParam(ClientParam.AdType adtype, Context context,int sc){
        ClientParam clientparam = new ClientParam();
        clientparam.setVer(1.0f);
        clientparam.setTs(System.currentTimeMillis());
        clientparam.setPid("fmobi");
        clientparam.setAdtype(adtype);
        clientparam.setExdata("");
        clientparam.setDev(getDevBean(context));
        clientparam.setAppsn(ChannelUtils.getKey(context));
        clientparam.setAr(getAr(context,adtype,sc));
        return clientparam;
    }

    private ClientParam.Dev getDevBean(Context context){

        ClientParam.Dev dev = new ClientParam.Dev();
        // Each field starts at its none value and keeps it when the code read below matches no
        // case.
        ClientParam.NET net = ClientParam.NET.none;
        ClientParam.MNC mnc = ClientParam.MNC.none;
        ClientParam.SO so = ClientParam.SO.none;

        int[] wh = DeviceUtils.getDeviceScreenWidthHeight(context);
        int nw = DeviceUtils.getCurrentNetworkType(context);

        // Network codes 0 to 4 map to none, wifi, tow, three and four; any other code leaves none.
        switch (nw){
            case 0:
                net = ClientParam.NET.none;
                break;
            case 1:
                net = ClientParam.NET.wifi;
                break;
            case 2:
                net = ClientParam.NET.tow;
                break;
            case 3:
                net = ClientParam.NET.three;
                break;
            case 4:
                net = ClientParam.NET.four;
                break;
        }
        // Provider codes 0 to 3 map to none, cmcc, cucc and ctcc.
        switch (DeviceUtils.getProvider(context)){
            case 0:
                mnc = ClientParam.MNC.none;
                break;
            case 1:
                mnc = ClientParam.MNC.cmcc;
                break;
            case 2:
                mnc = ClientParam.MNC.cucc;
                break;
            case 3:
                mnc = ClientParam.MNC.ctcc;
                break;

        }
        // Portrait maps to ver and landscape to hor; any other orientation value leaves none.
        switch (DeviceUtils.getScreenOrientationType(context)){
            case Configuration.ORIENTATION_PORTRAIT:
                so = ClientParam.SO.ver;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                so = ClientParam.SO.hor;
                break;
        }
        dev.setImei(DeviceUtils.getIMEI(context));
        dev.setOs(ClientParam.OS.android);
        dev.setBn(DeviceUtils.getVendor());
        dev.setOsver(DeviceUtils.getAndroidVersion());
        dev.setMn(DeviceUtils.getModel());
        // Resolution is written as width*height, for example "1080*1920".
        dev.setRs(wh[0] + "*" + wh[1]);
        dev.setMac(DeviceUtils.getLocalMacAddress(context));
        dev.setAnid(DeviceUtils.getAnid(context));
        dev.setIp(DeviceUtils.getHostIp(context));
        dev.setNet(net);
        dev.setMnc(mnc);
        dev.setSo(so);
        return dev;
    }

    /**
     * Returns sc references to one shared Ar sized for the ad type; an sc of 0 or less yields an
     * empty list, and an ad type other than open, insert or banner gives a 0 by 0 slot.
     */
    private List<ClientParam.Ar> getAr(Context context,ClientParam.AdType adType, int sc){
        List<ClientParam.Ar> arList = new ArrayList<>();
        ClientParam.Ar ar = new ClientParam.Ar();
        int oritation = DeviceUtils.getScreenOrientationType(context);
        int[] wh = DeviceUtils.getDeviceScreenWidthHeight(context);
        int wt =0;
        int hg =0;
        ar.setKw("");

        if(adType.equals(ClientParam.AdType.open)){
            wt = wh[0];
            hg = wh[1];
            LogUtil.i("weight "+wt+" height "+hg);
        }else if(adType.equals(ClientParam.AdType.insert)){
            // In landscape the slot is 80% of the screen height tall and 1.5 times that wide: a
            // 1920 by 1080 screen gives hg 864 and wt 1296.
            if(oritation==Configuration.ORIENTATION_LANDSCAPE)
            {
                hg = (int) (wh[1]*0.8);
                wt = (int) (wh[1]*0.8*1.5);
            }else {
                // In portrait the slot spans the screen width with a height of 74% of it, so a
                // width of 1080 gives hg 799 after truncation.
                wt = wh[0];
                hg = (int) (wt*0.74);

            }
        }else if(adType.equals(ClientParam.AdType.banner)){
            wt = wh[0];
            // Banner height is 50 dp converted to pixels by ProjectUtil.dip2px.
            hg = ProjectUtil.dip2px(context,50f);
        }

        ar.setHg(hg);
        ar.setWt(wt);
        for(int i=0 ; i<sc; i++){
            arList.add(ar);
        }

        return arList;
    }
    /**
     * Serializes a ClientParam; "ars" is added only for a non-empty slot list, and a JSONException
     * yields an empty string rather than partial JSON.
     */
    private String getAdPostJson(ClientParam cParam){
        String jsonresult="";
        JSONObject jsobj = new JSONObject();
        List<ClientParam.Ar> arList = cParam.getAr();
        try {
            if (arList != null && arList.size() > 0) {
                JSONArray jsarrays = new JSONArray();
                for (int i = 0; i < arList.size(); i++) {
                    ClientParam.Ar ar = arList.get(i);
                    JSONObject arObject = getArJsonObject(ar);
                    jsarrays.put(arObject);
                }
                jsobj.put("ars", jsarrays);
            }

            JSONObject devObject = getDevJsonObject(cParam);
            // In org.json, putting a null value removes the key, so any getter here or in the Dev
            // object that returns null leaves its field out.
            jsobj.put("ver", cParam.getVer());
            jsobj.put("ts", cParam.getTs());
            jsobj.put("exdata", cParam.getExdata());
            jsobj.put("appsn", cParam.getAppsn());
            jsobj.put("pid", cParam.getPid());
            jsobj.put("adtype", cParam.getAdtype());
            jsobj.put("assn", cParam.getAssn());
            jsobj.put("dev", devObject);

            jsonresult=jsobj.toString();
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonresult;
    }
    private JSONObject getArJsonObject(ClientParam.Ar ar) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("hg" ,ar.getHg() );
        jsonObj.put("kw" , ar.getKw());
        jsonObj.put("pi" , ar.getPi());
        jsonObj.put("wt" , ar.getWt());
        jsonObj.put("ps" , ar.getPs());
        return jsonObj;
    }
    private JSONObject getDevJsonObject(ClientParam cParam) throws JSONException {
        JSONObject devObject = new JSONObject();
        ClientParam.Dev dev = cParam.getDev();
        devObject.put("bn" ,dev.getBn() );
        devObject.put("mn" , dev.getMn());
        devObject.put("os" , dev.getOs());
        devObject.put("osver" , dev.getOsver());
        devObject.put("rs" , dev.getRs());

        devObject.put("imei" ,  dev.getImei());
        devObject.put("imeiori" , dev.getImeiori());
        devObject.put("mac" ,  dev.getMac());
        devObject.put("macori" , dev.getMacori());
        devObject.put("mac1" ,  dev.getMac1());
        devObject.put("idfa" ,  dev.getIdfa());
        devObject.put("idfaori" ,  dev.getIdfaori());
        devObject.put("aaid" ,  dev.getAaid());
        devObject.put("anid" , dev.getAnid());
        devObject.put("anidori" ,  dev.getAnidori());
        devObject.put("udid" , dev.getUdid());
        devObject.put("duid" , dev.getDuid());

        devObject.put("net" ,dev.getNet() );
        devObject.put("mnc" , dev.getMnc());
        devObject.put("ip" , dev.getIp());
        devObject.put("so" , dev.getSo());
        devObject.put("lg" , dev.getLg());
        devObject.put("lt" , dev.getLt());

        return devObject;
    }

    public static Map<String,String> getHeaderParmas(String[] sign,String key){
        Map<String,String > headerParams = new HashMap<>();

        // The token before encoding is key|time|sign, which relies on getHeaderSign returning the
        // time first and the signature second; NO_WRAP keeps the Base64 output on one line so it
        // fits in a header value.
        String tooken =key+"|"+sign[0]+"|"+sign[1];


        tooken = Base64.encodeToString(tooken.getBytes(),Base64.NO_WRAP);
        headerParams.put("TOKEN",tooken);
        return headerParams;
    }
    public static String[] getHeaderSign(String key){
        // time is the current epoch time in milliseconds as a decimal string and is also returned
        // so the header can carry it.
        String time = System.currentTimeMillis()+"";
        String signnext = CryptoUtil.md5(time + "|" + key);

        String sign = key + "|" + signnext + "|" + time;
        // The final signature is md5 of key|md5(time|key)|time, cut to the 16 characters from
        // index 8 to 23; the digest string must therefore be at least 24 characters long.
        sign = CryptoUtil.md5(sign).substring(8,24);

        String[] result = new String[]{time,sign};
        return result;
    }
}

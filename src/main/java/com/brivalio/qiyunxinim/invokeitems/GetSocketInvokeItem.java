/*
 * Asks the server which chat socket host and port to connect to. The request sends the device's
 * first non-loopback IPv4 address along with the push-service customer id and token.
 * DeserializeResult reads host and port from data.chat. As a side effect, it stores a non-empty
 * roomserver value in the shared application config. The local IP is looked up once in the
 * constructor, so it reflects the network interfaces at construction time.
 */
package com.brivalio.qiyunxinim.invokeitems;

import android.text.TextUtils;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.pelvalor.android.message.PushServiceShareData;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSocketInvokeItem extends HttpInvokeItem {
	public GetSocketResult getOutput() {
        return (GetSocketResult) GetResultObject();
    }
	
	public GetSocketInvokeItem() {
		String ip=getLocalHostIp();
		// Unlike the other items, credentials come from PushServiceShareData rather than
		// APIConfiguration, and logintype is fixed at 1.
		String url = APIConfiguration.getBaseUrl() + "Cust/Cust/getServer?ip="+ip+"&logintype=1&_custid="+
					PushServiceShareData.getInstance().getCustId()+"&_token="
					+PushServiceShareData.getInstance().getToken();

		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult( String responseBody){
		GetSocketResult result = new GetSocketResult();

		try {
			JSONObject json = new JSONObject(responseBody);
			// msg is not read here, so GetSocketResult.msg stays null.
			result.status=json.optInt("status");
			JSONObject dataJson = json.optJSONObject("data");
			if(dataJson != null){
				JSONObject jo = dataJson.optJSONObject("chat");
	            // Without a chat object, ip stays null and port stays 0.
	            if (jo != null){
	            	result.ip = jo.optString("host");
	            	result.port = jo.optInt("port");
	            }
	            if(dataJson.has("roomserver")){
	            	String roomserver=dataJson.optString("roomserver");
	            	// An empty roomserver leaves the previously configured value unchanged.
	            	if(!TextUtils.isEmpty(roomserver)){
	            		QYXApplication.config.setRoomServer(roomserver);
	            	}
	            }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
    }
	public class GetSocketResult
    {
        public int status;
        public String msg;
        public String ip;
        public int port;
    }
	/**
	 * 获取本地局域网ip
	 */
	public String getLocalHostIp()
    {
    	// Returns "" when no interface qualifies or when enumeration throws a SocketException.
    	String ipaddress = "";
        try
        {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            // 遍历所用的网络接口
            while (en.hasMoreElements())
            {
                // 得到每一个网络接口绑定的所有ip
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements())
                {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress()))
                    {
                        ipaddress = ip.getHostAddress();
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException e){
            e.printStackTrace();
        }
        return ipaddress;
    }
}

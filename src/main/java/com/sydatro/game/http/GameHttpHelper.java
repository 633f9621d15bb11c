/*
 * Talks to a remote game server with HTTP form posts to register a player, fetch a ranking and
 * submit a score. Each public request method passes alternating key/value strings to postRequest,
 * which builds a UTF-8 form body through buildParams and returns the response text only on status
 * 200; the caller then parses that text. Every request carries gameId, which the constructor sets
 * from the running GameActivity. Failures are logged and turned into null or false instead of
 * being thrown.
 */
package com.sydatro.game.http;

import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.config.PlayerRecord;
import com.sydatro.game.config2.UserDataManager;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.utils.Base64;
import org.json.JSONObject;

public class GameHttpHelper {

	// 游戏ID，需在单例创建前初始化，否则会覆盖构造函数中读取的值
	public static int gameId = -1;

	// 实例对象
	private static GameHttpHelper instance = new GameHttpHelper();

	/**
	 * Runs during class initialization after gameId has received its -1 initializer, so the value
	 * read here is the one kept.
	 */
	private GameHttpHelper() {
		// 初始化游戏ID
		gameId = readGameId();
	}

	// 获取单例对象
	public static GameHttpHelper getInstance() {
		return instance;
	}

	// 发送http请求
	private String postRequest(String address,String... params) {
		String strResult = null;
		HttpClient httpClient = null;
		try {
			// 服务器地址
			String base64Url = "aHR0cDovLzIxOC4yNDUuMS4xOTg6ODAyMi9zeW5jaHJvbm91c0RhdGEvZ2FtZXMv";
			// The system property game.server, when set, replaces this address (e.g. a local rank server).
			String url = System.getProperty("game.server", new String(Base64.decode(base64Url)));
			// The address is appended directly to the base URL, so "score" posts to the base
			// followed by score.
			HttpPost httpPost = new HttpPost(url + address);
			httpPost.setEntity(new UrlEncodedFormEntity(buildParams(params),
					"utf-8"));

			httpClient = new DefaultHttpClient();
			HttpResponse httpResp = httpClient.execute(httpPost);
			// A non-200 status leaves strResult null, which callers treat the same as a failed
			// connection.
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResp.getEntity());
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		} finally {
			// releases the connection, a response body left unread included
			if (httpClient != null) httpClient.getConnectionManager().shutdown();
		}
		return strResult;
	}

	// 组装参数
	private List buildParams(String... params) {
		List pairs = null;
		try {
			pairs = new ArrayList();
			// 必须参数为成对出现
			if (params.length % 2 == 0) {
				// Six strings give the pairs (0,1), (2,3) and (4,5).
				for (int i = 0, max = params.length / 2; i < max; ++i) {

					String key = params[i * 2];
					String value = params[i * 2 + 1];

					// 跳过键或值为空的参数
					if (key != null && value != null) {
						pairs.add(new BasicNameValuePair(key, value));
					}
				}
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return pairs;
	}

	// 新增用户
	public PlayerRecord addUser(String name) {
		PlayerRecord user = null;

		try {
			// 请求
			String strResult = postRequest("add", "UName", name,"GID", ""+gameId);
			// The server answers with a bare integer: 0 means no user was created and any other
			// value is the new id; non-numeric text throws and ends in null.
			if (strResult != null
					&& Integer.parseInt(strResult) != 0) {
				int id = Integer.parseInt(strResult);
				
				user = new PlayerRecord();
				// 服务器返回的ID
				user.setUserId(id);
				// 用户呢称
				user.setNickname(name);
				// The high score and kill count are seeded from locally saved data, not from the
				// server.
				user.setHighScore(UserDataManager.userData.getCoins());
				user.setKillCount(UserDataManager.userData.getZombieKills());
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}

		return user;
	}
	
	/**
	 * 创建回调
	 * 
	 * @param exitCallback
	 *            退出回调
	 * @param retryCallback
	 *            重试回调
	 * @return 执行时显示连接异常对话框的回调
	 */
	public LogicalHandleCallBack createCallback(
			final LogicalHandleCallBack exitCallback,
			final LogicalHandleCallBack retryCallback) {
		// The dialog is deferred until the returned callback's onHandle runs.
		return new NetworkErrorCallback(this, exitCallback, retryCallback);
	}


	// 获取排行榜
	public JSONObject getRanking(int pid,int scoreType) {
		JSONObject jsonObject = null;
		try {
			String result = postRequest("ranking", "UID", "" + pid, "GID","" + 
			gameId,"SType",""+scoreType);
			if (result != null) {
				jsonObject = new JSONObject(result);
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}

		return jsonObject;
	}

	// 提交分数
	public boolean submitScore(int pid,int scoreType,int score,int isMount) {
		boolean result = false;
		try {
			// When isMount is -1, both the IsM key and its value are null, so buildParams skips
			// that pair; isMount 0 sends IsM=0.
			String strResult = postRequest("score", "UID", "" + pid, "GID",
					"" + gameId,"SType", ""+scoreType,"Score",""+score,isMount!=-1?"IsM":null,isMount!=-1?""+isMount:null);
			// Only the literal 1 counts as success, and any other number gives false.
			if (strResult != null && Integer.parseInt(strResult) == 1) {
				result = true;
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return result;
	}
	

	// 读取gameId
	public int readGameId() {
		int result = -1;
		try {
			// If CCDirector.theApp is not a GameActivity, the cast throws, the exception is logged
			// and -1 is returned.
			GameActivity gameActivity = (GameActivity) CCDirector.theApp;
			result = gameActivity.getRankGameId();
		} catch (Exception e) {
			LogUtil.logException(e);
		}

		return result;
	}

    /** 显示网络异常 */
    public void showNetworkError(LogicalHandleCallBack exitCallback,
    		LogicalHandleCallBack retryCallback) {
    	try {
    		GameActivity gameActivity = (GameActivity) CCDirector.theApp;
			gameActivity.showConfirmDialog(true, "", "连接异常,请检查网络或重新连接.", "退出", "重试", exitCallback, retryCallback);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
}

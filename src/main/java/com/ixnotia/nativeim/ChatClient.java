package com.ixnotia.nativeim;

import android.util.Log;

/**
 * The nativeim library is loaded in the static block when this class is first initialized. If it
 * is missing, the failure comes on first use of ChatClient, before any instance exists, and no
 * native method below can run. The message type constants are shorts so they match the msgType
 * parameters of sendMsg and of every callback.
 */
public final class ChatClient {
	/** 日志标记 */
	private static String TAG = "ChatClient";
	/** 回调监听者 */
	private ChatClientListener mListener;

	/**
	 * 文本消息类型
	 */
	public static final short MSG_TYPE_TEXT = 101;
	/**
	 * 使用标签的富文本
	 */
	public static final short MSG_TYPE_RICHTEXT = 102;
	/**
	 * 图片消息类型
	 */
	public static final short MSG_TYPE_IMAGE = 103;
	/**
	 * 商品链接消息类型
	 */
	public static final short MSG_TYPE_URL_PRODUCT = 104;
	/**
	 * 网店链接消息类型
	 */
	public static final short MSG_TYPE_URL_SHOP = 105;

	/** 设置监听对象 */
	public void setListener(ChatClientListener listener) {
		// Only one listener is held, and a later call replaces the earlier one. Passing null makes
		// every callback log the event and then drop it.
		mListener = listener;
	}

	/** 连接服务器结果 */
	protected void onConnection(int ret) {
		debug("onConnection, code:" + ret);
		// With no listener set, the event is logged and then lost. Nothing is queued for a
		// listener set later.
		if (mListener != null) {
			mListener.onConnection(ret);
		}
	}

	/** 返回本地提示日志 */
	protected void onLogPrint(String log) {
		// The log text reaches the debug log even when no listener is set.
		debug("onLogPrint:" + log);
		if (mListener != null) {
			mListener.onLogPrint(log);
		}
	}

	/** 服务器关闭 */
	protected void onClose(int reason) {
		debug("onClose, code:" + reason);
		if (mListener != null) {
			mListener.onClose(reason);
		}
	}

	/**
	 * 服务器登录结果
	 * 
	 * @param ret
	 *            错误码
	 */
	protected void onUserLogin(byte ret) {
		debug("onUserLogin:" + ret);
		if (mListener != null) {
			mListener.onUserLogin(ret);
		}
	}

	/**
	 * 发送消息结果
	 * 
	 * @param packetId
	 *            包ID
	 * @param ret
	 *            发送结果
	 * @param serverMsgId
	 *            服务器消息ID
	 */
	protected void onSendMsg(int packetId, byte ret, long serverMsgId) {
		debug("onSendMsg:" + packetId + "," + ret);
		if (mListener != null) {
			mListener.onSendMsg(packetId, ret, serverMsgId);
		}
	}

	/**
	 * 用户消息回调
	 * 
	 * @param packetId
	 *            包ID
	 * @param fromId
	 *            发送者用户ID
	 * @param msgType
	 *            消息类型:ChatClient.MSG_TYPE_TEXT、ChatClient.MSG_TYPE_IMAGE等
	 * @param msg
	 *            二进制消息内容
	 * @param serverMsgId
	 *            服务器消息ID
	 */
	protected void onUserMsg(int packetId, long fromId, short msgType, byte[] msg, long serverMsgId) {
		// Concatenating the byte array logs its array reference, not its content, so the payload
		// does not show in this log line.
		debug("onUserMsg:" + packetId + "," + fromId + "," + msgType + "," + msg + "," + serverMsgId);
		if (mListener != null) {
			mListener.onUserMsg(packetId, fromId, msgType, msg, serverMsgId);
		}
	}

	/**
	 * 获取历史聊天记录回调
	 * 
	 * @param ret
	 *            结果
	 * @param msgType
	 *            消息类型:ChatClient.MSG_TYPE_TEXT、ChatClient.MSG_TYPE_IMAGE等
	 * @param flag
	 *            本次消息来自：离线消息、在线消息
	 * @param realCount
	 *            返回消息数量
	 * @param targetId
	 *            消息来源
	 * @param sendId
	 *            发送者
	 * @param msg
	 *            消息内容
	 * @param serverMsgId
	 *            服务器消息ID
	 */
	protected void onGetHistory(short ret, short msgType, int realCount, long targetId, long sendId, short flag, byte[] msg,
			long serverMsgId) {
		// msg is logged as its array reference here too.
		debug("onGetHistory:" + ret + "," + msgType + "," + realCount + "," + targetId + "," + sendId + "," + flag + "," + msg
				+ "," + serverMsgId);
		if (mListener != null) {
			// Arguments go out in declared order, where flag comes after sendId rather than where
			// the parameter notes above list it. The listener must follow that same position.
			mListener.onGetHistory(ret, msgType, realCount, targetId, sendId, flag, msg, serverMsgId);
		}
	}

	/**
	 * 历史消息记录为空回调
	 * @param msgType 消息类型:ChatClient.MSG_TYPE_TEXT、ChatClient.MSG_TYPE_IMAGE等
	 * @param targetId 消息来源
	 * @param sendId 消息目的
	 */
	protected void onEmptyHistory(short msgType, long targetId, long sendId) {
		debug("onEmptyHistory:" + msgType + "," + targetId + "," + sendId);
		if (mListener != null) {
			mListener.onEmptyHistory(msgType, targetId, sendId);
		}
	}
	
	/**
	 * 获取离线消息回调
	 * 
	 * @param packetId
	 *            包ID
	 * @param fromId
	 *            发送者用户ID
	 * @param msgType
	 *            消息类型:ChatClient.MSG_TYPE_TEXT、ChatClient.MSG_TYPE_IMAGE等
	 * @param msg
	 *            二进制消息内容
	 * @param serverMsgId
	 *            服务器消息ID
	 */
	protected void onGetOffline(int packetId, long fromId, short msgType, byte[] msg, long serverMsgId) {
		// The offline payload is logged as its array reference, the same way as in onUserMsg.
		debug("onGetOffline:" + packetId + "," + fromId + "," + msgType + "," + msg + "," + serverMsgId);
		if (mListener != null) {
			mListener.onGetOffline(packetId, fromId, msgType, msg, serverMsgId);
		}
	}

	/**
	 * 获取用户信息回调
	 * 
	 * @param userId
	 *            用户ID
	 * @param userName
	 *            用户名
	 * @param photoPath
	 *            头像路径
	 */
	protected void onGetUserInfo(long userId, String userName, String photoPath) {
		// The user name and photo path are written to the debug log on every call.
		debug("onGetUserInfo:" + userId + "," + userName + "," + photoPath);
		if (mListener != null) {
			mListener.onGetUserInfo(userId, userName, photoPath);
		}
	}

	/**
	 * 回调好友ID
	 * 
	 * @param userId
	 *            好友ID
	 */
	protected void onGetContacts(long userId) {
		debug("onGetContacts:"+ userId);
		if (mListener != null) {
			mListener.onGetContacts(userId);
		}
	}

	/**
	 * 获取已连接标志
	 * 
	 * @return true:已连接；false:未连接
	 */
	public native boolean connected();

	/**
	 * 登录到服务器
	 * 
	 * @param user
	 *            用户名
	 * @param pwd
	 *            密码
	 * @param loginType
	 *            登录类型
	 * @return true 登录中；false失败
	 */
	public native boolean sendLogin(String user, String pwd, long loginType);

	/**
	 * 获取下一个包ID
	 * 
	 * @return 包ID
	 */
	public native int getNextPacketId();

	/**
	 * 发送聊天消息
	 * 
	 * @param msgId
	 *            包ID
	 * @param userId
	 *            接收聊天消息的用户ID
	 * @param msgType
	 *            消息类型:ChatClient.MSG_TYPE_TEXT、ChatClient.MSG_TYPE_IMAGE等
	 * @param content
	 *            二进制消息内容
	 * @return 发送成功true;失败false
	 */
	public native boolean sendMsg(int msgId, long userId, short msgType, String jsonContent, byte[] content);

	/**
	 * 获取聊天历史记录
	 * 
	 * @param targetId
	 *            消息发送者
	 * @param serverMsgId
	 *            开始消息ID
	 * @param count
	 *            查询消息条数
	 * 
	 * @return 发送成功true;失败false
	 */
	public native boolean sendGetHistory(long targetId, long serverMsgId, long count);
	
	/**
	 * 请求多个用户信息
	 * @param packetId 包ID
	 * @param targetIds 用户ID数组
	 * @return 发送成功true;失败false
	 */
	public native boolean sendGetUserInfo(int packetId, long[] targetIds);

	/**
	 * 设置最大消息长度
	 * 
	 * @param size
	 *            最大消息长度
	 */
	public native void setMsgSize(int size);

	/**
	 * 设置连接池大小
	 * 
	 * @param count
	 *            连接池大小
	 */
	public native void setPool(int count);

	/**
	 * 设置心跳时间与响应超时时间
	 * 
	 * @param heartTime
	 *            心跳时间
	 * @param responseTime
	 *            响应超时时间
	 */
	public native void setHeartBeat(int heartTime, int responseTime);

	/**
	 * 设置服务器IP和端口
	 * 
	 * @param address
	 *            IP地址
	 * @param port
	 *            端口号
	 */
	public native void setHost(String address, int port);

	/**
	 * 启动
	 */
	public native void start();
	/**
	 * 重启
	 */
	public native void restart();

	/**
	 * 停止
	 */
	public native void stop();
	
	/**
	 * 设置网络 状态
	 * @param state 网络状态
	 */
	public native void setNetState(boolean state);
	
	/**
	 * 向服务器请求获取好友ID
	 */
	public native boolean sendGetContacts();
	
	/**
	 * 向网络请求，修改好友ID
	 * @param userId 好友ID
	 */
	public native boolean sendSetContacts(long userId);

	/**
	 * 注册回调函数
	 */
	public native void registerCallbacks();

	/**
	 * 初使化
	 */
	public static native void nativeInit();

	static {
		/**
		 * 通知加载so库
		 */
		System.loadLibrary("nativeim");
	}

	/**
	 * 输出调试日志
	 * 
	 * @param msg
	 *            日志内容
	 */
	private void debug(String msg) {
		// Every callback logs through here at debug level under TAG.
		Log.d(TAG, msg);
	}
}

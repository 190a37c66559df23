package com.ixnotia.nativeim;

/**
 * An implementation receives events only after ChatClient.setListener has set it. Each call runs
 * on the same thread that invoked the matching ChatClient method. Arrays such as msg are the same
 * references ChatClient received, not copies. There are no default methods, so every method must
 * be implemented, even if it is not used.
 */
public interface ChatClientListener {
	/** 连接服务器结果 */
	void onConnection(int ret);

	/** 返回本地提示日志 */
	void onLogPrint(String log);

	/** 服务器关闭 */
	void onClose(int reason);

	/**
	 * 服务器登录结果
	 * 
	 * @param ret
	 *            错误码
	 */
	void onUserLogin(byte ret);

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
	void onSendMsg(int packetId, byte ret, long serverMsgId);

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
	void onUserMsg(int packetId, long fromId, short msgType, byte[] msg, long serverMsgId);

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
	void onGetHistory(short ret, short msgType, int realCount, long targetId, long sendId, short flag, byte[] msg,
			long serverMsgId);

	/**
	 * 历史消息记录为空回调
	 * 
	 * @param msgType
	 *            消息类型:ChatClient.MSG_TYPE_TEXT、ChatClient.MSG_TYPE_IMAGE等
	 * @param targetId
	 *            消息来源
	 * @param sendId
	 *            消息目的
	 */
	void onEmptyHistory(short msgType, long targetId, long sendId);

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
	void onGetOffline(int packetId, long fromId, short msgType, byte[] msg, long serverMsgId);

	/**
	 * 获取用户信息回调
	 * 
	 * @param userId
	 *            用户ID
	 * @param userName
	 *            用户名称
	 * @param userPhoto
	 *            头像路径
	 */
	void onGetUserInfo(long userId, String userName, String userPhoto);
	
	/**
	 * 回调好友ID
	 * @param userId 好友ID
	 */
	void onGetContacts(long userId);
}

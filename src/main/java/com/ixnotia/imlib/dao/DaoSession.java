/*
 * Builds one DAO per entity for a session, from the configs DaoMaster registered. Each config is
 * cloned before its identity scope is set, so sessions with different scope types keep separate
 * caches and leave the master's map unchanged. clear empties the three identity scopes without
 * touching the database.
 */
package com.ixnotia.imlib.dao;

import android.database.sqlite.SQLiteDatabase;

import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.UserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@link AbstractDaoSession} 会话，持有各实体的 DAO 对象
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig conversationDaoConfig;
    private final DaoConfig messageDaoConfig;

    private final UserInfoDao userInfoDao;
    private final ConversationDao conversationDao;
    private final MessageDao messageDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for an unregistered class, and clone would then throw. The clone keeps
        // this session's identity scope apart from other sessions.
        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        conversationDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config has a scope, and it receives this session.
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        conversationDao = new ConversationDao(conversationDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);

        // Registering each DAO lets the base session's generic insert, load and delete methods
        // find it by entity class.
        registerDao(UserInfo.class, userInfoDao);
        registerDao(Conversation.class, conversationDao);
        registerDao(Message.class, messageDao);
    }
    
    /**
     * This drops only the cached entity instances. The rows stay in the database, and later loads
     * read them again as new instances.
     */
    public void clear() {
        userInfoDaoConfig.getIdentityScope().clear();
        conversationDaoConfig.getIdentityScope().clear();
        messageDaoConfig.getIdentityScope().clear();
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

}

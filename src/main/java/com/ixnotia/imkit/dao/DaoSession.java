/*
 * Gives each session its own CommonWordDao, built from a private copy of the master's
 * configuration, so each session keeps a separate entity cache of the requested scope type.
 */
package com.ixnotia.imkit.dao;

import android.database.sqlite.SQLiteDatabase;

import com.ixnotia.imkit.model.CommonWord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig commonWordDaoConfig;

    private final CommonWordDao commonWordDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning stops sessions created from the same DaoMaster from sharing one identity scope.
        commonWordDaoConfig = daoConfigMap.get(CommonWordDao.class).clone();
        commonWordDaoConfig.initIdentityScope(type);

        commonWordDao = new CommonWordDao(commonWordDaoConfig, this);

        registerDao(CommonWord.class, commonWordDao);
    }
    
    public void clear() {
        // Empties this session's entity cache, so later loads build fresh objects from the
        // database.
        commonWordDaoConfig.getIdentityScope().clear();
    }

    public CommonWordDao getCommonWordDao() {
        return commonWordDao;
    }

}

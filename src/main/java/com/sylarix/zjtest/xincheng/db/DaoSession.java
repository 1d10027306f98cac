/*
 * Holds one DAO each for Customer, User and Upfile over a single SQLiteDatabase, built from
 * configs the caller supplies. The constructor clones each config and gives it its own identity
 * scope before creating the DAOs, so sessions do not share cached entities. It then registers each
 * DAO so greenDAO can route entity-level session calls by class.
 */
package com.sylarix.zjtest.xincheng.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig customerDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig upfileDaoConfig;

    private final CustomerDao customerDao;
    private final UserDao userDao;
    private final UpfileDao upfileDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold entries for all three DAO classes; a missing one makes get return null
        // and the clone call throw.
        customerDaoConfig = daoConfigMap.get(CustomerDao.class).clone();
        customerDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        upfileDaoConfig = daoConfigMap.get(UpfileDao.class).clone();
        upfileDaoConfig.initIdentityScope(type);

        // Created only after their configs have identity scopes, since each DAO reads its config
        // when constructed.
        customerDao = new CustomerDao(customerDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        upfileDao = new UpfileDao(upfileDaoConfig, this);

        registerDao(Customer.class, customerDao);
        registerDao(User.class, userDao);
        registerDao(Upfile.class, upfileDao);
    }
    
    /**
     * Empties the three identity caches, so later loads read rows from the database instead of
     * returning cached objects; stored data is untouched.
     */
    public void clear() {
        customerDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        upfileDaoConfig.getIdentityScope().clear();
    }

    public CustomerDao getCustomerDao() {
        return customerDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public UpfileDao getUpfileDao() {
        return upfileDao;
    }

}

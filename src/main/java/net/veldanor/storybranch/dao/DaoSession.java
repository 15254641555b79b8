/*
 * Builds a database session over the given SQLiteDatabase that owns one DAO for each of five
 * entity types. The constructor clones each DAO's config from the shared map and sets up an
 * identity scope of the requested type on the clone. It then builds each DAO against that config
 * and this session, and registers it under its entity class. clear() empties the five identity
 * scopes.
 */
package net.veldanor.storybranch.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session configs; each holds the identity scope that clear() empties.
     */
    private final DaoConfig nodeBeanDaoConfig;
    private final DaoConfig newStoryBeanDaoConfig;
    private final DaoConfig hotStoryBeanDaoConfig;
    private final DaoConfig storyNotificationBeanDaoConfig;
    private final DaoConfig praiseNotificationBeanDaoConfig;

    private final NodeBeanDao nodeBeanDao;
    private final NewStoryBeanDao newStoryBeanDao;
    private final HotStoryBeanDao hotStoryBeanDao;
    private final StoryNotificationBeanDao storyNotificationBeanDao;
    private final PraiseNotificationBeanDao praiseNotificationBeanDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each DAO class must be a key in daoConfigMap: a missing one makes get return null, and
        // clone() then throws NullPointerException. initIdentityScope acts on the clone, not on
        // the config held in the map.
        nodeBeanDaoConfig = daoConfigMap.get(NodeBeanDao.class).clone();
        nodeBeanDaoConfig.initIdentityScope(type);

        newStoryBeanDaoConfig = daoConfigMap.get(NewStoryBeanDao.class).clone();
        newStoryBeanDaoConfig.initIdentityScope(type);

        hotStoryBeanDaoConfig = daoConfigMap.get(HotStoryBeanDao.class).clone();
        hotStoryBeanDaoConfig.initIdentityScope(type);

        storyNotificationBeanDaoConfig = daoConfigMap.get(StoryNotificationBeanDao.class).clone();
        storyNotificationBeanDaoConfig.initIdentityScope(type);

        praiseNotificationBeanDaoConfig = daoConfigMap.get(PraiseNotificationBeanDao.class).clone();
        praiseNotificationBeanDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config's identity scope has been set up above.
        nodeBeanDao = new NodeBeanDao(nodeBeanDaoConfig, this);
        newStoryBeanDao = new NewStoryBeanDao(newStoryBeanDaoConfig, this);
        hotStoryBeanDao = new HotStoryBeanDao(hotStoryBeanDaoConfig, this);
        storyNotificationBeanDao = new StoryNotificationBeanDao(storyNotificationBeanDaoConfig, this);
        praiseNotificationBeanDao = new PraiseNotificationBeanDao(praiseNotificationBeanDaoConfig, this);

        // Registering under the entity class lets the base session route entity-typed calls to the
        // matching DAO.
        registerDao(NodeBean.class, nodeBeanDao);
        registerDao(NewStoryBean.class, newStoryBeanDao);
        registerDao(HotStoryBean.class, hotStoryBeanDao);
        registerDao(StoryNotificationBean.class, storyNotificationBeanDao);
        registerDao(PraiseNotificationBean.class, praiseNotificationBeanDao);
    }

    /**
     * Clears only the in-memory identity scopes; nothing is deleted from the database.
     */
    public void clear() {
        nodeBeanDaoConfig.getIdentityScope().clear();
        newStoryBeanDaoConfig.getIdentityScope().clear();
        hotStoryBeanDaoConfig.getIdentityScope().clear();
        storyNotificationBeanDaoConfig.getIdentityScope().clear();
        praiseNotificationBeanDaoConfig.getIdentityScope().clear();
    }

    public NodeBeanDao getNodeBeanDao() {
        return nodeBeanDao;
    }

    public NewStoryBeanDao getNewStoryBeanDao() {
        return newStoryBeanDao;
    }

    public HotStoryBeanDao getHotStoryBeanDao() {
        return hotStoryBeanDao;
    }

    public StoryNotificationBeanDao getStoryNotificationBeanDao() {
        return storyNotificationBeanDao;
    }

    public PraiseNotificationBeanDao getPraiseNotificationBeanDao() {
        return praiseNotificationBeanDao;
    }

}

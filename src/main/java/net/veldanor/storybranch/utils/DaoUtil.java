/*
 * Caches server lists in a local greenDAO SQLite database and converts between network beans and
 * stored rows. A lazily created single instance opens the database once and keeps one DAO per
 * table: new subjects, hot subjects, story notifications, praise notifications and nodes. Insert
 * methods copy each network entity into a row with a null id so the database assigns one. Read
 * methods copy rows back into fresh network entities. Subjects read back by ascending id, while
 * notifications read newest first by descending id and can be paged or trimmed around the first
 * row that holds a given story id.
 */
package net.veldanor.storybranch.utils;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.veldanor.storybranch.AppContext;
import net.veldanor.storybranch.bean.NodeBean;
import net.veldanor.storybranch.bean.NotificationPraiseBean;
import net.veldanor.storybranch.bean.NotificationStoryBean;
import net.veldanor.storybranch.bean.SubjectBean;
import net.veldanor.storybranch.dao.DaoMaster;
import net.veldanor.storybranch.dao.DaoSession;
import net.veldanor.storybranch.dao.HotStoryBean;
import net.veldanor.storybranch.dao.HotStoryBeanDao;
import net.veldanor.storybranch.dao.NewStoryBean;
import net.veldanor.storybranch.dao.NewStoryBeanDao;
import net.veldanor.storybranch.dao.NodeBeanDao;
import net.veldanor.storybranch.dao.PraiseNotificationBean;
import net.veldanor.storybranch.dao.PraiseNotificationBeanDao;
import net.veldanor.storybranch.dao.StoryNotificationBean;
import net.veldanor.storybranch.dao.StoryNotificationBeanDao;

public class DaoUtil {
    /**
     * Each DAO comes from the one session built in the constructor, so all five share a single
     * writable database for the life of the instance.
     */
    private NewStoryBeanDao newStoryBeanDao;
    private HotStoryBeanDao hotStoryBeanDao;
    private StoryNotificationBeanDao storyNotificationBeanDao;
    private PraiseNotificationBeanDao praiseNotificationBeanDao;
    private NodeBeanDao nodeBeanDao;
    /**
     * Set on the first getInstance call and then reused; nothing in this class clears it or closes
     * the database.
     */
    private static DaoUtil instance;

    /**
     * Creates the instance lazily, so the first caller pays for opening the database file, and for
     * creating or upgrading it if needed.
     */
    public static DaoUtil getInstance() {
        if (instance == null) {
            instance = new DaoUtil();
        }
        return instance;
    }

    private DaoUtil() {
        // Opens the file storybranch-db through the app-wide context, which must already be set
        // when getInstance is first called. greenDAO's DevOpenHelper drops and recreates all
        // tables when the schema version rises, so cached rows do not survive an upgrade.
        DaoMaster.DevOpenHelper storyDb = new DaoMaster.DevOpenHelper(AppContext.getContext(), "storybranch-db", null);
        SQLiteDatabase db = storyDb.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession mDaoSession = daoMaster.newSession();
        nodeBeanDao = mDaoSession.getNodeBeanDao();
        newStoryBeanDao = mDaoSession.getNewStoryBeanDao();
        hotStoryBeanDao = mDaoSession.getHotStoryBeanDao();
        storyNotificationBeanDao = mDaoSession.getStoryNotificationBeanDao();
        praiseNotificationBeanDao = mDaoSession.getPraiseNotificationBeanDao();
    }

    /**
     * Appends one row per entity in list order without clearing the table, so storing the same
     * list twice keeps duplicates unless deleteDBNewSubject runs first. The list must not be null;
     * an empty list inserts nothing.
     */
    public void insertNewSubject(List<SubjectBean.DataEntity> stories) {
        for (int i = 0; i < stories.size(); i++) {
            SubjectBean.DataEntity story = stories.get(i);
            NewStoryBean sb = new NewStoryBean(null, story.getSubject(),
                    story.getContent(), story.getSubjectId(), story.getFirstStoryId(),
                    story.getTime(), story.getHot());
            newStoryBeanDao.insert(sb);
        }
    }

    /**
     * Same copying as insertNewSubject, but into the hot-subject table that getDBHotSubject reads
     * and deleteDBHotSubject clears.
     */
    public void insertHotSubject(List<SubjectBean.DataEntity> stories) {

        for (int i = 0; i < stories.size(); i++) {
            SubjectBean.DataEntity story = stories.get(i);
            HotStoryBean sb = new HotStoryBean(null, story.getSubject(),
                    story.getContent(), story.getSubjectId(), story.getFirstStoryId(), story.getTime(),
                    story.getHot());
            hotStoryBeanDao.insert(sb);
        }
    }

    /**
     * Chooses how many nicknames to copy from nameNumber: 1 copies one, 2 copies two, and any
     * other value, including 0 or 5, copies exactly three. The nickname list must hold at least
     * that many entries or get throws IndexOutOfBoundsException. For example, nameNumber 2 with
     * names [a, b, c] stores a and b and leaves the third column null.
     */
    public void insertStoryNotification(NotificationStoryBean.DataEntity de) {
        StoryNotificationBean mStoryNotificationBean = null;
        if (de.getNameNumber() == 1) {
            mStoryNotificationBean = new StoryNotificationBean(null, de.getStoryId(), de.getSubject(), de.getContent(),
                    de.getNameNumber(), de.getNodeNumber(), de.getNickname().get(0), null,
                    null, de.isChecked());
        } else if (de.getNameNumber() == 2) {
            mStoryNotificationBean = new StoryNotificationBean(null, de.getStoryId(), de.getSubject(), de.getContent(),
                    de.getNameNumber(), de.getNodeNumber(), de.getNickname().get(0), de.getNickname().get(1),
                    null, de.isChecked());
        } else {
            // nameNumber itself is stored unchanged, so nameNumber 5 keeps 5 while only names 0 to
            // 2 are saved.
            mStoryNotificationBean = new StoryNotificationBean(null, de.getStoryId(), de.getSubject(), de.getContent(),
                    de.getNameNumber(), de.getNodeNumber(), de.getNickname().get(0), de.getNickname().get(1),
                    de.getNickname().get(2), de.isChecked());
        }
        storyNotificationBeanDao.insert(mStoryNotificationBean);
    }

    /**
     * List form of the single-entity insert, using the same nickname rule; null or empty input
     * returns without touching the database. Each row is inserted on its own, not in one
     * transaction, so a failure part-way leaves the earlier rows stored.
     */
    public void insertStoryNotification(List<NotificationStoryBean.DataEntity> st) {
        if (st == null || st.size() == 0) return;
        for (int i = 0; i < st.size(); i++) {
            NotificationStoryBean.DataEntity de = st.get(i);
            StoryNotificationBean mStoryNotificationBean = null;
            if (de.getNameNumber() == 1) {
                mStoryNotificationBean = new StoryNotificationBean(null, de.getStoryId(), de.getSubject(), de.getContent(),
                        de.getNameNumber(), de.getNodeNumber(), de.getNickname().get(0), null,
                        null, de.isChecked());
            } else if (de.getNameNumber() == 2) {
                mStoryNotificationBean = new StoryNotificationBean(null, de.getStoryId(), de.getSubject(), de.getContent(),
                        de.getNameNumber(), de.getNodeNumber(), de.getNickname().get(0), de.getNickname().get(1),
                        null, de.isChecked());
            } else {
                mStoryNotificationBean = new StoryNotificationBean(null, de.getStoryId(), de.getSubject(), de.getContent(),
                        de.getNameNumber(), de.getNodeNumber(), de.getNickname().get(0), de.getNickname().get(1),
                        de.getNickname().get(2), de.isChecked());
            }
            storyNotificationBeanDao.insert(mStoryNotificationBean);
        }

    }

    /**
     * Praise counterpart of insertStoryNotification: getNumber picks the nickname count the same
     * way (1, 2, otherwise three), and no node number is stored.
     */
    public void insertPraiseNotification(NotificationPraiseBean.DataEntity de) {
        PraiseNotificationBean mPraiseNotificationBean = null;
        if (de.getNumber() == 1) {
            mPraiseNotificationBean = new PraiseNotificationBean(null, de.getStoryId(), de.getSubject(),
                    de.getContent(), de.getNumber(), de.getNickname().get(0), null,
                    null, de.isChecked());
        } else if (de.getNumber() == 2) {
            mPraiseNotificationBean = new PraiseNotificationBean(null, de.getStoryId(), de.getSubject(),
                    de.getContent(), de.getNumber(), de.getNickname().get(0), de.getNickname().get(1),
                    null, de.isChecked());
        } else {
            mPraiseNotificationBean = new PraiseNotificationBean(null, de.getStoryId(), de.getSubject(),
                    de.getContent(), de.getNumber(), de.getNickname().get(0), de.getNickname().get(1),
                    de.getNickname().get(2), de.isChecked());
        }
        praiseNotificationBeanDao.insert(mPraiseNotificationBean);
    }

    /**
     * Inserts each praise entity by the same per-entity rule; null or empty input does nothing.
     */
    public void insertPraiseNotification(List<NotificationPraiseBean.DataEntity> pt) {
        if (pt == null || pt.size() == 0) return;
        for (int i = 0; i < pt.size(); i++) {
            NotificationPraiseBean.DataEntity de = pt.get(i);
            PraiseNotificationBean mPraiseNotificationBean = null;
            if (de.getNumber() == 1) {
                mPraiseNotificationBean = new PraiseNotificationBean(null, de.getStoryId(), de.getSubject(),
                        de.getContent(), de.getNumber(), de.getNickname().get(0), null,
                        null, de.isChecked());
            } else if (de.getNumber() == 2) {
                mPraiseNotificationBean = new PraiseNotificationBean(null, de.getStoryId(), de.getSubject(),
                        de.getContent(), de.getNumber(), de.getNickname().get(0), de.getNickname().get(1),
                        null, de.isChecked());
            } else {
                mPraiseNotificationBean = new PraiseNotificationBean(null, de.getStoryId(), de.getSubject(),
                        de.getContent(), de.getNumber(), de.getNickname().get(0), de.getNickname().get(1),
                        de.getNickname().get(2), de.isChecked());
            }
            praiseNotificationBeanDao.insert(mPraiseNotificationBean);
        }
    }

    /**
     * Returns up to limit story notifications by descending id, so the highest ids come first. It
     * returns an empty list, never null, when the table has no rows. nameNumber is restored as
     * stored, independent of how many nicknames come back.
     */
    public List<NotificationStoryBean.DataEntity> getDBStoryNotification(int limit) {
        List<StoryNotificationBean> beans = storyNotificationBeanDao.queryBuilder().limit(limit).orderDesc(StoryNotificationBeanDao.Properties.Id).list();
        List<NotificationStoryBean.DataEntity> entities = new ArrayList<>();
        if (beans == null || beans.size() == 0) return entities;
        for (int i = 0; i < beans.size(); ++i) {
            StoryNotificationBean bean = beans.get(i);
            // DataEntity is an inner, non-static class, so a throwaway outer NotificationStoryBean
            // is built for each row just to create it.
            NotificationStoryBean notificationStoryBean = new NotificationStoryBean();
            NotificationStoryBean.DataEntity entity = notificationStoryBean.new DataEntity();
            entity.setStoryId(bean.getStoryId());
            entity.setSubject(bean.getSubject());
            entity.setContent(bean.getContent());
            entity.setNameNumber(bean.getNameNumber());
            entity.setNodeNumber(bean.getNodeNumber());
            // The three columns are read in order and nulls are skipped. A row stored with two
            // names therefore yields a two-element list, and a null nickname1 next to a set
            // nickname2 would move that name to index 0.
            List<String> name = new ArrayList<>(3);
            if (bean.getNickname1() != null)
                name.add(bean.getNickname1());
            if (bean.getNickname2() != null)
                name.add(bean.getNickname2());
            if (bean.getNickname3() != null)
                name.add(bean.getNickname3());
            entity.setNickname(name);
            entity.setIsChecked(bean.getIsChecked());
            entities.add(entity);
        }
        return entities;
    }

    /**
     * Pages older story notifications. It finds the lowest-id row whose storyId equals lowStoryId,
     * then returns up to limit rows with a strictly smaller id, highest first. With ids 1 to 10
     * and the match at id 7, limit 3 returns ids 6, 5 and 4, and the anchor itself is excluded.
     * Returns null, not an empty list, when no row has that storyId, so callers must check for
     * null.
     */
    public List<NotificationStoryBean.DataEntity> getDBStoryNotification(int limit, String lowStoryId) {
        List<StoryNotificationBean> anchors = storyNotificationBeanDao.queryBuilder().where(StoryNotificationBeanDao.Properties.StoryId.eq(lowStoryId))
                .orderAsc(StoryNotificationBeanDao.Properties.Id).list();
        List<NotificationStoryBean.DataEntity> entities = null;
        if (anchors.size() != 0) {
            long id = anchors.get(0).getId();
            List<StoryNotificationBean> beans = storyNotificationBeanDao.queryBuilder().where(StoryNotificationBeanDao.Properties.Id.lt(id)).limit(limit).orderDesc(StoryNotificationBeanDao.Properties.Id).list();
            entities = new ArrayList<>();
            if (beans == null || beans.size() == 0) return entities;
            for (int i = 0; i < beans.size(); ++i) {
                StoryNotificationBean bean = beans.get(i);
                NotificationStoryBean notificationStoryBean = new NotificationStoryBean();
                NotificationStoryBean.DataEntity entity = notificationStoryBean.new DataEntity();
                entity.setStoryId(bean.getStoryId());
                entity.setSubject(bean.getSubject());
                entity.setContent(bean.getContent());
                entity.setNameNumber(bean.getNameNumber());
                entity.setNodeNumber(bean.getNodeNumber());
                List<String> name = new ArrayList<>(3);
                if (bean.getNickname1() != null)
                    name.add(bean.getNickname1());
                if (bean.getNickname2() != null)
                    name.add(bean.getNickname2());
                if (bean.getNickname3() != null)
                    name.add(bean.getNickname3());
                entity.setNickname(name);
                entity.setIsChecked(bean.getIsChecked());
                entities.add(entity);
            }
        }
        return entities;
    }

    /**
     * Praise version of the newest-first read: up to limit rows by descending id, nicknames
     * rebuilt while skipping null columns, and an empty list rather than null when nothing is
     * stored.
     */
    public List<NotificationPraiseBean.DataEntity> getDBPraiseNotification(int limit) {
        List<PraiseNotificationBean> beans = praiseNotificationBeanDao.queryBuilder().limit(limit).orderDesc(PraiseNotificationBeanDao.Properties.Id).list();
        List<NotificationPraiseBean.DataEntity> entities = new ArrayList<>();
        if (beans == null || beans.size() == 0) return entities;
        for (int i = 0; i < beans.size(); ++i) {
            PraiseNotificationBean bean = beans.get(i);
            NotificationPraiseBean notificationPraiseBean = new NotificationPraiseBean();
            NotificationPraiseBean.DataEntity entity = notificationPraiseBean.new DataEntity();
            entity.setStoryId(bean.getStoryId());
            entity.setSubject(bean.getSubject());
            entity.setContent(bean.getContent());
            entity.setNumber(bean.getNumber());
            List<String> name = new ArrayList<>(3);
            if (bean.getNickname1() != null)
                name.add(bean.getNickname1());
            if (bean.getNickname2() != null)
                name.add(bean.getNickname2());
            if (bean.getNickname3() != null)
                name.add(bean.getNickname3());
            entity.setNickname(name);
            entity.setIsChecked(bean.getIsChecked());
            entities.add(entity);
        }
        return entities;
    }

    /**
     * Pages older praise notifications like the story overload. It anchors on the lowest-id row
     * whose storyId equals lowStoryId and returns up to limit rows with smaller ids, highest
     * first, or null if no row matches.
     */
    public List<NotificationPraiseBean.DataEntity> getDBPraiseNotification(int limit, String lowStoryId) {
        List<PraiseNotificationBean> anchors = praiseNotificationBeanDao.queryBuilder().where(PraiseNotificationBeanDao.Properties.StoryId.eq(lowStoryId))
                .orderAsc(PraiseNotificationBeanDao.Properties.Id).list();
        List<NotificationPraiseBean.DataEntity> entities = null;
        if (anchors.size() != 0) {
            Long id = anchors.get(0).getId();
            List<PraiseNotificationBean> beans = praiseNotificationBeanDao.queryBuilder().where(PraiseNotificationBeanDao.Properties.Id.lt(id)).limit(limit).orderDesc(PraiseNotificationBeanDao.Properties.Id).list();
            entities = new ArrayList<>();
            if (beans == null || beans.size() == 0) return entities;
            for (int i = 0; i < beans.size(); ++i) {
                PraiseNotificationBean bean = beans.get(i);
                NotificationPraiseBean notificationPraiseBean = new NotificationPraiseBean();
                NotificationPraiseBean.DataEntity entity = notificationPraiseBean.new DataEntity();
                entity.setStoryId(bean.getStoryId());
                entity.setSubject(bean.getSubject());
                entity.setContent(bean.getContent());
                entity.setNumber(bean.getNumber());
                List<String> name = new ArrayList<>(3);
                if (bean.getNickname1() != null)
                    name.add(bean.getNickname1());
                if (bean.getNickname2() != null)
                    name.add(bean.getNickname2());
                if (bean.getNickname3() != null)
                    name.add(bean.getNickname3());
                entity.setNickname(name);
                entity.setIsChecked(bean.getIsChecked());
                entities.add(entity);
            }
        }
        return entities;
    }

    public List<SubjectBean.DataEntity> getDBNewSubject(int limit) {
        // Ascending id, unlike the notification reads, so rows come back in the order of their
        // assigned ids.
        List<NewStoryBean> beans = newStoryBeanDao.queryBuilder().limit(limit).orderAsc(NewStoryBeanDao.Properties.Id).list();
        // The result is never null: an empty table gives an empty list.
        List<SubjectBean.DataEntity> entities = new ArrayList<>();
        if (beans == null)
            return entities;
        if (beans.size() == 0) return entities;
        for (int i = 0; i < beans.size(); ++i) {
            NewStoryBean bean = beans.get(i);
            SubjectBean subjectBean = new SubjectBean();
            // SubjectBean.DataEntity is an inner class, hence the outer SubjectBean created for
            // each row.
            SubjectBean.DataEntity entity = subjectBean.new DataEntity();
            entity.setContent(bean.getContent());
            entity.setFirstStoryId(bean.getFirstStoryId());
            entity.setHot(bean.getHot());
            entity.setSubject(bean.getSubject());
            entity.setSubjectId(bean.getSubjectId());
            entity.setTime(bean.getTime());
            entities.add(entity);
        }
        return entities;
    }

    /**
     * Hot-subject twin of getDBNewSubject: up to limit rows by ascending id, and an empty list
     * when nothing is cached.
     */
    public List<SubjectBean.DataEntity> getDBHotSubject(int limit) {
        List<HotStoryBean> beans = hotStoryBeanDao.queryBuilder().limit(limit).orderAsc(HotStoryBeanDao.Properties.Id).list();
        List<SubjectBean.DataEntity> entities = new ArrayList<>();
        if (beans == null)
            return entities;
        if (beans.size() == 0) return entities;

        for (int i = 0; i < beans.size(); ++i) {
            HotStoryBean bean = beans.get(i);
            SubjectBean subjectBean = new SubjectBean();
            SubjectBean.DataEntity entity = subjectBean.new DataEntity();
            entity.setContent(bean.getContent());
            entity.setFirstStoryId(bean.getFirstStoryId());
            entity.setHot(bean.getHot());
            entity.setSubject(bean.getSubject());
            entity.setSubjectId(bean.getSubjectId());
            entity.setTime(bean.getTime());
            entities.add(entity);
        }
        return entities;
    }

    /**
     * Removes every cached hot subject; because insertHotSubject only appends, clearing first
     * keeps a refresh from duplicating rows.
     */
    public void deleteDBHotSubject() {
        hotStoryBeanDao.deleteAll();
    }

    /**
     * Removes every cached new subject, the counterpart of the appending insertNewSubject.
     */
    public void deleteDBNewSubject() {
        newStoryBeanDao.deleteAll();
    }

    /**
     * Deletes the lowest-id row whose storyId equals lowStoryId together with every row of higher
     * id. With ids 1 to 10 and the match at id 7, rows 7 to 10 go and rows 1 to 6 stay. When
     * nothing matches it only logs and leaves the table unchanged.
     */
    public void deleteDBStoryNotification(String lowStoryId) {
        List<StoryNotificationBean> anchors = storyNotificationBeanDao.queryBuilder().where(StoryNotificationBeanDao.Properties.StoryId.eq(lowStoryId))
                .orderAsc(StoryNotificationBeanDao.Properties.Id).list();
        if (anchors.size() != 0) {
            Long id = anchors.get(0).getId();
            List<StoryNotificationBean> newer = storyNotificationBeanDao.queryBuilder()
                    .where(StoryNotificationBeanDao.Properties.Id.ge(id)).list();
            // deleteInTx removes the whole batch in one transaction, so either all selected rows
            // go or none do.
            storyNotificationBeanDao.deleteInTx(newer);
        } else {
            Loger.e("null");
        }
    }

    /**
     * Praise twin of deleteDBStoryNotification: removes the anchor row and all rows with a greater
     * id, keeping only the lower ids.
     */
    public void deleteDBPraiseNotification(String lowStoryId) {
        List<PraiseNotificationBean> anchors = praiseNotificationBeanDao.queryBuilder().where(PraiseNotificationBeanDao.Properties.StoryId.eq(lowStoryId))
                .orderAsc(PraiseNotificationBeanDao.Properties.Id).list();
        if (anchors.size() != 0) {
            Long id = anchors.get(0).getId();
            List<PraiseNotificationBean> newer = praiseNotificationBeanDao.queryBuilder()
                    .where(PraiseNotificationBeanDao.Properties.Id.ge(id)).list();
            praiseNotificationBeanDao.deleteInTx(newer);
        } else {
            Loger.e("null");
        }
    }

    /**
     * Stores each node entity as a row with a database-assigned id. Null input returns early, and
     * an empty list inserts nothing. The dao-package NodeBean is written fully qualified because
     * the imported NodeBean is the network bean with the same simple name.
     */
    public void insertNodeStory(List<NodeBean.DataEntity> nodeStories) {
        if (nodeStories == null) return;
        for (int i = 0; i < nodeStories.size(); i++) {
            NodeBean.DataEntity nodeStory = nodeStories.get(i);
            net.veldanor.storybranch.dao.NodeBean nodeBean = new net.veldanor.storybranch.dao.NodeBean(null, nodeStory.getStoryId(),
                    nodeStory.getContent(), nodeStory.getPraiseNumber(), nodeStory.getTime(), nodeStory.getPublisherId(),
                    nodeStory.getPublisherNickname());
            nodeBeanDao.insert(nodeBean);
        }
    }

    public net.veldanor.storybranch.dao.NodeBean getChildNode(String fatherId) {

        return null;
    }
}

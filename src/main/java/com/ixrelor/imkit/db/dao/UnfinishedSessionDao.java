package com.ixrelor.imkit.db.dao;

import com.ixrelor.imkit.entity.UnfinishedSession;
import com.ixrelor.imkit.util.IMUtil;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * UnfinishedSessionDao: the score ranges of the current user's offline sessions still to be
 * loaded. A range is added before it is requested and deleted once its reply is stored.
 */
public class UnfinishedSessionDao extends BaseDao {

    private static UnfinishedSessionDao instance = null;

    private UnfinishedSessionDao() {
    }

    public static UnfinishedSessionDao getInstance() {
        if (instance == null) {
            instance = new UnfinishedSessionDao();
        }
        return instance;
    }

    @Override
    public void doOnStart() {
    }

    @Override
    public void reset() {
        instance = null;
    }

    /**
     * A range already recorded is not added twice.
     */
    public synchronized void add(long minScore, long maxScore) {
        if (DataSupport.where("minScore = ? and maxScore = ? and userName = ?", minScore + "", maxScore + "", IMUtil.getInstance().getUid()).findFirst(UnfinishedSession.class) == null) {
            UnfinishedSession session = new UnfinishedSession();
            session.setMinScore(minScore);
            session.setMaxScore(maxScore);
            session.setUserName(IMUtil.getInstance().getUid());
            session.save();
        }
    }

    public void delete(long minScore, long maxScore) {
        DataSupport.deleteAll(UnfinishedSession.class, "minScore = ? and maxScore = ? and userName = ?", minScore + "", maxScore + "", IMUtil.getInstance().getUid());
    }

    /**
     * 最近记录的在前
     */
    public List<UnfinishedSession> getUnfinishedSession() {
        return DataSupport.where("userName = ?", IMUtil.getInstance().getUid()).order("id desc").find(UnfinishedSession.class);
    }
}

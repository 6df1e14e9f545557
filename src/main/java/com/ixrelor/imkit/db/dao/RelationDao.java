/*
 * Keeps the current account's friend list and friend groups in the local LitePal tables in step
 * with server data. In RelationInfo rows, userName is the friend and owner is the current uid; in
 * RelationGroup rows, userName is the current uid. updateRelation applies a server payload: friend
 * removals, then friend upserts, then group removals, then group upserts. One shared instance is
 * handed out by getInstance, and reset clears it.
 */
package com.ixrelor.imkit.db.dao;

import android.content.ContentValues;

import com.ixrelor.imkit.entity.RelationGroup;
import com.ixrelor.imkit.entity.RelationInfo;
import com.ixrelor.imkit.pojo.FriendLoadPOJO;
import com.ixrelor.imkit.util.IMUtil;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * RelationDao 关系表dao
 */
public class RelationDao extends BaseDao {
    /**
     * Null until the first getInstance call, and again after reset.
     */
    private static RelationDao instance=null;
    private RelationDao(){}

    public static RelationDao getInstance(){
        if (instance==null){
            instance = new RelationDao();
        }
        return instance;
    }

    @Override
    public void doOnStart() {

    }

    public RelationGroup getDefaultRelationGroup() {
        // Returns the first of the account's groups flagged as default, or null when there is
        // none.
        List<RelationGroup> groups = DataSupport.where("defaultNameFlag = 1 and userName = ?", IMUtil.getInstance().getUid()).find(RelationGroup.class);
        return groups.size() > 0 ? groups.get(0) : null;
    }

    public List<RelationGroup> getRelationGroup() {
        return DataSupport.where("userName = ?", IMUtil.getInstance().getUid()).find(RelationGroup.class);
    }

    public String getRelationGroupName(long groupId) {
        // Returns null when the account has no group with this id.
        List<RelationGroup> groups = DataSupport.where("relationGroupId = ? and userName = ?", groupId+"", IMUtil.getInstance().getUid()).find(RelationGroup.class);
        return groups.size() > 0 ? groups.get(0).getRelationGroupName() : null;
    }

    public boolean isFriend(String loginName) {
        // A friend exists when some relation row names loginName as the friend and the current
        // account as owner.
        List<RelationInfo> infoList = DataSupport.where("userName = ? and owner = ?", loginName, IMUtil.getInstance().getUid()).find(RelationInfo.class);
        return infoList.size() > 0;
    }

    public void removeRelation(List<String> relations) {
        for (String s : relations) {
            // Each name deletes that friend's rows owned by the current account; names with no row
            // are no-ops.
            DataSupport.deleteAll(RelationInfo.class, "userName = ? and owner = ?", s, IMUtil.getInstance().getUid());
        }
    }

    public void removeRelationGroup(List<Long> relationGroups) {
        for (long s : relationGroups) {
            // Deletes by group id, limited to the current account's groups.
            DataSupport.deleteAll(RelationGroup.class, "relationGroupId = ? and userName = ?",s+"", IMUtil.getInstance().getUid());
        }
    }

    @Override
    public void reset() {
        instance = null;
    }

    public List<RelationInfo> searchRelation(String condition) {
        // Any line of the search text holding a quote, a semicolon or a double dash is replaced as
        // a whole by one space before the nickname LIKE search.
        condition = condition.replaceAll(".*([';]+|(--)+).*", " ");
        String where = "(owner = ?) and (nickName like ?)";
        return DataSupport.where(where, IMUtil.getInstance().getUid(), "%" + condition + "%").find(RelationInfo.class);
    }

    /**
     * 更新关系表
     * @param loadEntity 更新实体
     */
    public void updateRelation(FriendLoadPOJO loadEntity) {
        // Each list in the payload is optional. Removals run before upserts, so a friend listed
        // both as removed and as updated ends up deleted and then re-inserted.
        List<RelationInfo> relations = loadEntity.getData().getRelations();
        List<String> removeRelations = loadEntity.getData().getRemoveRelations();
        List<RelationGroup> relationGroups = loadEntity.getData().getRelationGroups();
        List<Long> removeRelationGroups = loadEntity.getData().getRemoveRelationGroups();
        if (removeRelations != null) {
            removeRelation(removeRelations);
        }
        if (relations != null) {
            updateRelationInfo(relations);
        }
        if (removeRelationGroups != null) {
            removeRelationGroup(removeRelationGroups);
        }
        if (relationGroups != null) {
            updateRelationGroup(relationGroups);
        }
    }

    public void updateRelationGroup(List<RelationGroup> relationGroups) {
        for (RelationGroup relationGroup : relationGroups) {
            // Upserts by group id: a new group is saved with the current account as userName, and
            // an existing one takes only the new name.
            List<RelationGroup> groups = DataSupport.where("relationGroupId = ? and userName = ?", relationGroup.getRelationGroupId() + "",IMUtil.getInstance().getUid()).find(RelationGroup.class);
            if (groups.size() == 0) {
                relationGroup.setUserName(IMUtil.getInstance().getUid());
                relationGroup.save();
            } else {
                RelationGroup group = groups.get(0);
                group.setRelationGroupName(relationGroup.getRelationGroupName());
                group.setUserName(IMUtil.getInstance().getUid());
                group.save();
            }

        }
    }

    /**
     * 把服务器返回的好友列表更新到数据库
     *
     * @param relations 要更新的数据
     */
    public void updateRelationInfo(List<RelationInfo> relations) {
        for (RelationInfo relationInfo : relations) {
            // Upserts on friend name plus owner. A new row is saved with owner set; an existing
            // row takes the tag, remark, nickname and mobile, and its other columns are left as
            // they were.
            List<RelationInfo> infos = DataSupport.where("userName = ? and owner = ?", relationInfo.getUserName(),IMUtil.getInstance().getUid()).find(RelationInfo.class);
            if (infos.size() == 0) {
                relationInfo.setOwner(IMUtil.getInstance().getUid());
                relationInfo.save();
            } else {
                RelationInfo info = infos.get(0);
                info.setTag(relationInfo.getTag());
                info.setRemark(relationInfo.getRemark());
                info.setNickName(relationInfo.getNickName());
                info.setMobile(relationInfo.getMobile());
                info.setOwner(IMUtil.getInstance().getUid());
                info.save();
            }
        }
    }

    /**
     * 更新备注
     * @param loginName
     * @param remark
     */
    public void updateRemark(String loginName, String remark) {
        // A null name or remark is a no-op; an empty remark is still written.
        if (loginName == null || remark == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("remark", remark);
        DataSupport.updateAll(RelationInfo.class, values, "userName = ? and owner = ?", loginName, IMUtil.getInstance().getUid());
    }
}

/*
 * Stores contact and group profiles in LitePal, looked up by userName in the GroupInfo table with
 * the Member table as a fallback. An in-memory nickname cache is filled by getNickName and put.
 * Reads never write to the database. put replaces the stored GroupInfo row and then syncs member
 * rows, and updateRelation sets or clears the relation JSON kept on GroupInfo rows.
 */
package com.ixrelor.imkit.db.dao;

import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.GroupInfo.Member;
import com.ixrelor.imkit.entity.RelationInfo;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.pojo.FriendLoadPOJO;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;

public class GroupInfoDao extends BaseDao {
    private static GroupInfoDao instance = null;

    /**
     * Maps userName to nickname. Entries are only replaced by put, or dropped together with the
     * instance on reset, after which getInstance starts with an empty map.
     */
    private HashMap<String, String> nickNameMap = new HashMap<String, String>();

    private GroupInfoDao() {
    }

    public static GroupInfoDao getInstance() {
        if (instance == null) {
            instance = new GroupInfoDao();
        }
        return instance;
    }

    @Override
    public void doOnStart() {
    }

    public boolean exist(String key) {
        GroupInfo data = DataSupport.where("userName = ?", key).findFirst(GroupInfo.class);
        if (data != null) {
            return true;
        }
        return false;
    }

    /**
     * Prefers the extension on the GroupInfo record, or on the one built from a Member row. If
     * neither exists, it parses the extension JSON of a matching session, and it returns null when
     * none of these has data.
     */
    public <T> T getExtensionEntity(String userName, Class<T> cls) {
        T t = null;
        GroupInfo groupInfo = getGroupInfo(userName);
        if (groupInfo != null) {
            t = groupInfo.getExtensionEntity(cls);
        } else {
            SessionItem session = SessionDao.getInstance().exist(userName);
            if (session != null && session.getExtension() != null) {
                t = TTJSONUtil.convertJsonToCommonObj(session.getExtension(), cls);
            }
        }
        return t;
    }

    /**
     * When no GroupInfo row exists, builds an unsaved GroupInfo from the Member row with the same
     * userName. A null userName, or no match in either table, gives null.
     */
    public GroupInfo getGroupInfo(String userName) {

        if (userName != null) {
            GroupInfo info = DataSupport.where("userName = ?", userName).findFirst(GroupInfo.class);

            if (info != null) {
                return info;
            } else {

                GroupInfo.Member member = getMember(userName);
                if (member != null) {
                    info = new GroupInfo();
                    info.setNickName(member.getNickName());
                    info.setUserName(member.getUserName());
                    info.setTag(member.getTag());
                    info.setType(member.getType());
                    info.setAvatar(member.getAvatar());
                    info.setExtension(member.getExtension());
                    return info;
                }
            }
        }
        return null;
    }


    public Member getMember(String userName) {

        if (userName != null) {
            return DataSupport.where("userName = ?", userName).findFirst(Member.class);
        }
        return null;
    }

    /**
     * Get value by key from DB with check cache first.
     *
     * @param key
     * @return value
     */
    public String getNickName(String key) {
        // Checks the cache first, and getGroupInfo already covers the Member table on a miss. Only
        // non-null nicknames are cached, so a userName without a nickname is looked up again on
        // every call.
        String value = nickNameMap.get(key);

        if (value == null) {
            GroupInfo data = this.getGroupInfo(key);
            if (data != null) {
                value = data.getNickName();
                if (value != null) {
                    nickNameMap.put(key, value);
                }
            }
        }

        if (value == null) {
            Member member = this.getMember(key);
            if (member != null) {
                value = member.getNickName();
                if (value != null) {
                    nickNameMap.put(key, value);
                }
            }
        }
        return value;
    }


    public void put(GroupInfo data) {
        if (data == null || data.getUserName() == null) {
            return;
        }

        String key = data.getUserName();

        // The cache is updated before the own-uid check, so the current user's nickname is cached
        // but never written to the database.
        nickNameMap.put(key, data.getNickName());

        if (IMUtil.getInstance().getUid().equals(key)) {
            return;
        }

        GroupInfo old = getGroupInfo(key);
        // The old row is deleted and the new one saved, rather than updated in place. The relation
        // JSON is carried over so data from updateRelation survives a profile refresh.
        if (old != null) {
            //put relationinfo data from old to new.
            data.setRelationInfoJson(old.getRelationInfoJson());
            old.delete();
        }
        data.save();

        /* update member data */
        if (!SessionDao.isGroupMsg(key)) {
            Member o = getMember(data.getUserName());
            if (o != null) {
                o.setExtension(data.getExtension());
                o.setNickName(data.getNickName());
                o.setAvatar(data.getAvatar());
                o.setType(data.getType());
                o.setTag(data.getTag());
                o.save();
            }
        } else {
            List<Member> members = data.getMemberList(); //改为存数据库
            for (Member member : members) {
                if (getMember(member.getUserName()) == null) {
                    member.save();
                }
            }
        }
    }


    @Override
    public void reset() {
        instance = null;
    }

    public void updateRelation(FriendLoadPOJO pojo) {
        // Removals run before additions, so a userName that appears in both lists ends up with its
        // relation JSON set.
        if (pojo.getData() != null) {
            List<RelationInfo> add = pojo.getData().getRelations();
            List<String> remove = pojo.getData().getRemoveRelations();
            if (remove != null) {
                for (String removeUserName : remove) {
                    GroupInfo info = DataSupport.where("userName = ?", removeUserName).findFirst(GroupInfo.class);
                    if (info != null) {
                        info.setRelationInfoJson(null);
                        info.save();
                    }
                }
            }
            if (add != null) {
                for (RelationInfo relationInfo : add) {
                    String userName = relationInfo.getUserName();
                    GroupInfo info = getGroupInfo(userName);
                    // If only a Member row exists, getGroupInfo returns a GroupInfo built from it,
                    // and the save below stores that as a new GroupInfo row.
                    if (info == null) {
                        info = new GroupInfo();
                        info.setUserName(userName);
                        info.setNickName(relationInfo.getNickName());
                        info.setAvatar(relationInfo.getAvatar());
                        info.setModified(relationInfo.getModified());
                        info.setExtension(relationInfo.getExtension());
                    }
                    info.setRelationInfoJson(TTJSONUtil.convertObjToJson(relationInfo));
                    info.save();
                }
            }
        }
    }


}

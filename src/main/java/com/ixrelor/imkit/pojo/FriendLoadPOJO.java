/*
 * Adds a Data payload and a long modify value to the base response. Data holds lists of relation
 * groups and relations, plus two removal lists that name entries by id rather than by full object.
 */
package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.RelationGroup;
import com.ixrelor.imkit.entity.RelationInfo;

import java.io.Serializable;
import java.util.List;

public class FriendLoadPOJO extends BasePOJO {
    private Data data;
    private long modify;

    public Data getData() {
        return data;
    }

    public long getModify() {
        return modify;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setModify(long modify) {
        this.modify = modify;
    }

    /**
     * Serializable so it can be written out with the enclosing response, which is Serializable
     * through BasePOJO and holds it as a field.
     */
    public static class Data implements Serializable {
        private List<RelationGroup> relationGroups;
        private List<RelationInfo> relations;
        /**
         * Groups to remove are given as Long values, while relationGroups holds full RelationGroup
         * objects.
         */
        private List<Long> removeRelationGroups;
        /**
         * Relations to remove are given as Strings, while relations holds full RelationInfo
         * objects.
         */
        private List<String> removeRelations;

        public List<RelationGroup> getRelationGroups() {
            return relationGroups;
        }

        public List<RelationInfo> getRelations() {
            return relations;
        }

        public List<Long> getRemoveRelationGroups() {
            return removeRelationGroups;
        }

        public List<String> getRemoveRelations() {
            return removeRelations;
        }

        public void setRelationGroups(List<RelationGroup> relationGroups) {
            this.relationGroups = relationGroups;
        }

        public void setRelations(List<RelationInfo> relations) {
            this.relations = relations;
        }

        public void setRemoveRelationGroups(List<Long> removeRelationGroups) {
            this.removeRelationGroups = removeRelationGroups;
        }

        public void setRemoveRelations(List<String> removeRelations) {
            this.removeRelations = removeRelations;
        }
    }
}

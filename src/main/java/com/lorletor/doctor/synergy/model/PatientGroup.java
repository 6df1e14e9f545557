/*
 * Holds one team, identified by id and name, with its list of patients, and defines the patient
 * record itself as an inner class. Everything is filled through setters and read back through
 * getters. Patient identity rests on the user id alone, so collections of patients deduplicate by
 * that id.
 */
package com.lorletor.doctor.synergy.model;

import java.util.List;

public class PatientGroup {
    private String teamId;
    private String teamName;
    /**
     * The setter stores the caller's list object and the getter returns that same object, so edits
     * made through either reference show up in the group.
     */
    private List<Patient> users;

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public List<Patient> getUsers() {
        return users;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setUsers(List<Patient> users) {
        this.users = users;
    }

    /**
     * Patient is a non-static inner class, so each instance is bound to an enclosing PatientGroup
     * instance and has to be created as group.new Patient() outside this class.
     */
    public class Patient {
        private int age;
        private String illName;
        private String imgUrl;
        private String sex;
        private String userId;
        private String userName;
        private String userTestDatas;

        /**
         * Two patients are equal when they share a runtime class and a userId. Age, names, image
         * and test data are ignored, so two records with the same userId but different userName
         * compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Patient patient = (Patient) o;

            return userId.equals(patient.userId);

        }

        /**
         * Hashes on userId only, matching equals, so a HashSet or HashMap key holds at most one
         * Patient per userId.
         */
        @Override
        public int hashCode() {
            return userId.hashCode();
        }

        public int getAge() {
            return age;
        }

        public String getIllName() {
            return illName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getSex() {
            return sex;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserTestDatas() {
            return userTestDatas;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setIllName(String illName) {
            this.illName = illName;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setUserTestDatas(String userTestDatas) {
            this.userTestDatas = userTestDatas;
        }
    }
}

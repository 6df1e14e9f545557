/*
 * Contract each DAO implements: a start hook and a reset.
 */
package com.ixrelor.imkit.db.dao;

/**
 * BaseDao.
 */
public abstract class BaseDao {

    public abstract void doOnStart();

    public abstract void reset();

}

package com.lorletor.doctor.healthcenter.healthplan.listener;

import com.lorletor.doctor.healthcenter.healthplan.pojo.AlertTime;
import com.lorletor.doctor.healthcenter.healthplan.pojo.TestTarget;
import com.lorletor.doctor.healthcenter.healthplan.pojo.TestWarn;

import java.util.ArrayList;

/**
 * Abstract class rather than interface so every callback can have an empty body. A subclass
 * overrides only the events it needs, and any event it leaves alone does nothing.
 */
public abstract class OnTestItemClickListener {
    /** 排序类型 */
    public enum SortType {UP, DOWN}

    /**
     * 项目item点击事件
     *
     * @param position 项目位置
     */
    public void onItemClick(int position) {}

    /**
     * 项目item点击事件
     *
     * @param position 项目位置
     * @param name     项目名称
     */
    public void onItemClick(int position, String name) {}

    /**
     * 项目排序click
     *
     * @param type     排序类型
     * @param position 项目位置
     */
    public void onSortClick(SortType type, int position) {}

    /**
     * 项目预警规则item点击事件
     *
     * @param warn     规则对象
     * @param position 规则位置
     */
    public void onWarnClick(TestWarn warn, int position) {}

    /**
     * 添加预警规则click
     *
     * @param position 项目位置
     */
    public void onAddWarnClick(int position) {}

    /**
     * 项目时间item点击事件
     *
     * @param times    提醒时间集合
     * @param position 项目位置
     */
    public void onAlertTimesClick(ArrayList<AlertTime> times, int position) {}

    /**
     * 删除项目item事件
     *
     * @param position 所删除的项目位置
     */
    public void onItemDelete(int position) {}

    /**
     * 删除预警规则事件
     *
     * @param warn     所删除的规则
     * @param position 所删除的预警规则的位置
     */
    public void onWarnDelete(TestWarn warn, int position) {}

    /**
     * 目标item事件
     *
     * @param targets  所有目标
     * @param position 目标位置
     */
    public void onTargetsClick(ArrayList<TestTarget> targets, int position) {}
}

package com.lorletor.doctor.widget.indexableLayout;

/**
 * An item of an IndexableLayout: it is indexed by the first letter of its index field's pinyin.
 */
public interface IndexableEntity {

    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}

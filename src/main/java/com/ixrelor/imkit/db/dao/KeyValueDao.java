/*
 * Persists string settings in the LitePal KeyValue table, scoped by the current uid from IMUtil:
 * every query filters on userName equal to that uid. The typed put overloads turn values into text
 * with String.valueOf and pass it to put(String, String). The typed find methods read the text
 * back through find and parse it, returning null when the key is missing or the text does not
 * parse.
 */
package com.ixrelor.imkit.db.dao;

import com.ixrelor.imkit.entity.KeyValue;
import com.ixrelor.imkit.util.IMUtil;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * KeyValueDao.
 */
public class KeyValueDao extends BaseDao {

    private static KeyValueDao instance = null;

    private KeyValueDao() {
    }

    public static KeyValueDao getInstance() {
        if (instance == null) {
            instance = new KeyValueDao();
        }
        return instance;
    }

    @Override
    public void doOnStart() {
    }

    public void delete(String key) {
        // Only the first matching row is deleted; any further rows with the same key and uid stay.
        List<KeyValue> kv = DataSupport.where("key = ? and userName = ?", key, IMUtil.getInstance().getUid()).find(KeyValue.class);
        if (kv != null && kv.size() > 0) {
            kv.get(0).delete();
        }
    }

    /**
     * Get value by key directly from DB without check cache.
     *
     * @param key
     * @return value
     */
    public synchronized String find(String key) {
        String value;

        List<KeyValue> list = DataSupport.where("key = ? and userName = ?", key, IMUtil.getInstance().getUid()).find(KeyValue.class);
        if (list != null && list.size() > 0) {
            value = list.get(0).getValue();
        } else {
            value = null;
        }

        return value;
    }

    public Boolean findBoolean(String key) {
        String value = find(key);
        Boolean result = null;
        if (value != null) {
            try {
                // parseBoolean returns true only for "true" in any letter case, so a stored "1" or
                // "yes" reads as false.
                result = Boolean.parseBoolean(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public Character findChar(String key) {
        String value = find(key);
        Character result = null;
        // Only a one-character value converts; "ab" or an empty string gives null.
        if (value != null && value.length() == 1) {
            result = value.charAt(0);
        }
        return result;
    }

    public Double findDouble(String key) {
        String value = find(key);
        Double result = null;
        if (value != null) {
            try {
                result = Double.parseDouble(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public Float findFloat(String key) {
        String value = find(key);
        Float result = null;
        if (value != null) {
            try {
                result = Float.parseFloat(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public Integer findInt(String key) {
        String value = find(key);
        Integer result = null;
        if (value != null) {
            try {
                // Values saved by another put overload may not parse. For example, put(key, 3.5)
                // stores "3.5", so findInt prints the exception and returns null.
                result = Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public Long findLong(String key) {
        String value = find(key);
        Long result = null;
        if (value != null) {
            try {
                result = Long.parseLong(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public Short findShort(String key) {
        String value = find(key);
        Short result = null;
        if (value != null) {
            try {
                result = Short.parseShort(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String findString(String key) {
        return findValue(key);
    }

    public String findValue(String key) {
        return this.find(key);
    }

    public void put(KeyValue data){
        // Existence is checked against the current uid. updateAll then copies data's fields onto
        // every row matching its key and that uid.
        List<KeyValue> kv = DataSupport.where("key = ? and userName = ?", data.getKey(), IMUtil.getInstance().getUid()).find(KeyValue.class);
        if (kv != null && kv.size() > 0) {
            data.updateAll("key = ? and userName = ?", data.getKey(), IMUtil.getInstance().getUid());
        } else {
            data.save();
        }
    }

    public void put(String key, char value) {
        put(key, String.valueOf(value));
    }

    /**
     * A double is stored as its String.valueOf text: 2.0 becomes "2.0", which findDouble and
     * findFloat parse back but findInt and findLong do not.
     */
    public void put(String key, double value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, float value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    /**
     * Synchronized so that two concurrent calls of this method cannot both find no row and insert
     * duplicates. An existing key has all its rows for this uid overwritten with the new value.
     */
    public synchronized void put(String key, String value) {
        List<KeyValue> kv = DataSupport.where("key = ? and userName = ?", key, IMUtil.getInstance().getUid()).find(KeyValue.class);
        KeyValue entity = new KeyValue();
        entity.setKey(key);
        entity.setValue(value);
        entity.setUserName(IMUtil.getInstance().getUid());
        if (kv != null && kv.size() > 0) {
            entity.updateAll("key = ? and userName = ?", key, IMUtil.getInstance().getUid());
        } else {
            entity.save();
        }
    }

    public void put(String key, short value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    @Override
    public void reset() {
        instance = null;
    }

}

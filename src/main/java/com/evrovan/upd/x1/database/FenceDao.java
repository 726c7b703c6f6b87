/*
 * Reads and writes geofences in the fence table through BaseDao's db handle, and builds the list a
 * fence screen is shown from. getAllFence returns home first, school second, any other fences
 * after them and one blank FenceBean last. When the table has no home or school fence, it adds a
 * placeholder carrying only the matching name. Inserts skip beans whose id is 0, and every method
 * does nothing when db is null or closed.
 */
package com.evrovan.upd.x1.database;

import android.database.Cursor;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.FenceBean;

import java.util.LinkedList;
import java.util.List;

public class FenceDao extends BaseDao {

    private static FenceDao mDao;

    private FenceDao() {

    }

    public static FenceDao getInstance() {
        if (mDao == null) {
            mDao = new FenceDao();
        }
        return mDao;
    }

    /**
     * Home and school are recognised by comparing each fence name with the localized tv_fence_home
     * and tv_fence_school strings. Trace for rows [A, school, home]: A gives [A]; school, with no
     * home seen yet, goes first to give [school, A]; home goes first to give [home, school, A];
     * the trailing blank then makes [home, school, A, blank].
     */
    public List<FenceBean> getAllFence() {
        LinkedList<FenceBean> result = null;
        boolean hasSchool = false, hasHome = false;
        if (db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from fence", null);
            if (cursor != null && cursor.getCount() > 0) {
                result = new LinkedList<>();
                FenceBean bean;
                while (cursor.moveToNext()) {
                    bean = new FenceBean(cursor);
                    if (AppContext.getContext().getString(
                            R.string.tv_fence_home).equals(bean.getName())) {
                        result.addFirst(bean);
                    } else if (AppContext.getContext().getString(
                            R.string.tv_fence_school).equals(bean.getName())) {
                        // Placement is decided before hasHome is updated below, so a school goes
                        // to index 1 only when a home already sits at index 0.
                        if (hasHome) {
                            result.add(1, bean);
                        } else {
                            result.addFirst(bean);
                        }
                    } else {
                        result.add(bean);
                    }

                    if (hasHome
                            || AppContext.getContext().getString(
                                    R.string.tv_fence_home).equals(
                                            bean.getName())) {
                        hasHome = true;
                    }
                    if (hasSchool
                            || AppContext.getContext().getString(
                                    R.string.tv_fence_school).equals(
                                            bean.getName())) {
                        hasSchool = true;
                    }
                }
            }
            cursor.close();
        }

        if (result != null && result.size() > 0) {
            // The home placeholder is added first so that index 1 exists for the school
            // placeholder.
            if (!hasHome) {
                FenceBean home = new FenceBean();
                home.setName(AppContext.getContext().getString(
                        R.string.tv_fence_home));
                result.addFirst(home);
            }
            if (!hasSchool) {
                FenceBean school = new FenceBean();
                school.setName(AppContext.getContext().getString(
                        R.string.tv_fence_school));
                result.add(1, school);
            }
        } else {
            // When there are no rows, or db is null or closed, the result is just the two named
            // placeholders.
            result = new LinkedList<>();
            FenceBean home = new FenceBean();
            home.setName(AppContext.getContext().getString(
                    R.string.tv_fence_home));
            FenceBean school = new FenceBean();
            school.setName(AppContext.getContext().getString(
                    R.string.tv_fence_school));
            result.add(home);
            result.add(school);
        }

        // The blank entry is appended after everything else, including any placeholders.
        result.addLast(new FenceBean());
        return result;
    }

    /**
     * Empties the whole fence table.
     */
    public void delete() {
        if (db != null && db.isOpen()) {
            db.execSQL("delete from fence");
        }
    }

    public void insert(List<FenceBean> list) {
        if (db != null && db.isOpen()) {
            for (FenceBean bean : list) {
                // Beans with id 0 are skipped, as in the single insert. Values bind by position,
                // so toArray must follow the table's column order.
                if (bean.getId()!=0)
                db.execSQL("insert into fence values (?,?,?,?,?,?,?,?,?)", bean.toArray());
            }
        }
    }

    public void insert(FenceBean bean) {
        if (db != null && db.isOpen()) {
            if (bean.getId()!=0)
            db.execSQL("insert into fence values (?,?,?,?,?,?,?,?,?)", bean.toArray());
        }
    }

    public void update(FenceBean bean) {
        if (db != null && db.isOpen()) {
            // toArrayLastId must put the id ninth, to match the final _id placeholder after the
            // eight set columns.
            db.execSQL(
                    "update fence set longitude=?,latitude=?,range=?,name=?,address=?,caption=?,snapshot=?,tag=? where _id = ?", bean.toArrayLastId());
        }
    }

    public void delete(FenceBean bean) {
        if (db != null && db.isOpen()) {
            db.execSQL("delete from fence where _id = ?",
                    new String[] { bean.getId() + "" });
        }
    }
}

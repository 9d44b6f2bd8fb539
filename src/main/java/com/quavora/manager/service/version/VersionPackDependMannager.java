/*
 * Collects the resources to pack and merges table-model resources that share a table RWID by
 * appending only the rows not already present. pack sorts them by jsonKey, orders table models
 * with equal keys by MX_BIANH, clears the static ZLPAGES map and then packs each resource in turn.
 */
package com.quavora.manager.service.version;

import com.google.common.collect.Maps;
import com.quavora.manager.service.version.scanner.PageModelScaner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class VersionPackDependMannager {

	/**
	 * Kept in insertion order until pack sorts it; table-model entries here always have a non-null
	 * model.
	 */
	public List<VerionResourceBase> dependencies = new ArrayList<VerionResourceBase>();

	public void addDependenciy(VerionResourceBase res) throws Exception {
		innerAddDependenciy(res);
	}
	/**
	 * Static, so it is shared by every instance; pack clears it before each run.
	 */
	public static Map<String,PageModelScaner> ZLPAGES = Maps.newHashMap(); // 已经导出的
	public void pack() throws Exception {
		//排序，保证TableModel的导入顺序
		dependencies.sort(Comparator.comparing(VerionResourceBase::getSort)); 		  
		// Both sorts are stable. Two table models with jsonKey "t" and MX_BIANH "B" and "A"
		// compare as "tB" and "tA", so "A" goes first. Any other pair compares by jsonKey alone.
		Collections.sort(dependencies,  new Comparator<VerionResourceBase>() {
			@Override
			public int compare(VerionResourceBase u1, VerionResourceBase u2) {
				if (u1 instanceof TableModelResource && u2 instanceof TableModelResource) {
					TableModelResource uu1 = (TableModelResource) u1;
					TableModelResource uu2 = (TableModelResource) u2;
					if (uu1.getTableModel() != null && uu2.getTableModel() != null) {
						return (u1.jsonKey + uu1.getTableModel().getMX_BIANH()).compareTo(u2.jsonKey + uu2.getTableModel().getMX_BIANH());
					} else {
						return u1.jsonKey.compareTo(u2.jsonKey);
					}
				} else {
					return u1.jsonKey.compareTo(u2.jsonKey);
				}			
			}
		  });	
		ZLPAGES.clear();
		for (VerionResourceBase res : dependencies) {
			// The first failing resource stops the loop, and later resources are not packed.
			res.pack();
		}
	}

	public void addDependenciy(List<VerionResourceBase> lstRes) throws Exception {
		for (VerionResourceBase res : lstRes) {
			innerAddDependenciy(res);
		}
	}

	private void innerAddDependenciy(VerionResourceBase res) throws Exception {
		// Table-model resources with a null model are dropped silently.
		if (res instanceof TableModelResource) {
			if (((TableModelResource) res).getTableModel() != null)
				addTableModelResource((TableModelResource) res);
		} else {
			dependencies.add(res);
		}
	}

	private void addTableModelResource(TableModelResource tbr) throws Exception {
		TableModelResource existTbm = exitsTableModelResource(tbr);
		if (existTbm != null) {
			// New rows are appended in place to the existing model's row list.
			List<Object> rows = (List<Object>) existTbm.getTableModel().getRows();
			List<?> newRows = tbr.getTableModel().getRows();
			for (Object newRow : newRows) {
				// Rows count as duplicates when their toString values match ignoring case.
				if (!isExist(rows, newRow, tbr))
					rows.add(newRow);
			}
		} else
			dependencies.add(tbr);
	}

	private boolean isExist(List<Object> rows, Object newRow, TableModelResource tbr) throws Exception {
		boolean ret = false;
		for (Object row : rows) {
			// A null new row never matches, so it is always appended.
			if (newRow != null) {
				ret = row.toString().equalsIgnoreCase(newRow.toString());
				if (ret)
					return true;
			}
		}
		return ret;
	}

	private TableModelResource exitsTableModelResource(TableModelResource tbr) {
		for (VerionResourceBase depend : dependencies) {
			if (depend instanceof TableModelResource) {
				TableModelResource tmr = (TableModelResource) depend;
				// The first entry with the same RWID, compared ignoring case, is the one that
				// absorbs the rows.
				if (tmr.getTableModel().getRWID().equalsIgnoreCase(tbr.getTableModel().getRWID())) {
					return tmr;
				}
			}
		}
		return null;
	}

}

/*
 * Lists the three operation kinds a CoreDao can run, each carrying its lowercase name.
 */
package com.quavora.manager.entity;

public enum CoreDaoType {

	    insert("insert"),update("update"),delete("delete");

		public final String value;

		  private  CoreDaoType(String value) {
		    this.value = value;
		  }

		  /**
		   * 取得定义的常量的String值
		   */
		  public String value() {
		    return this.value;
		  }

}

/*
 * A mutable bean describing a category of form items, with plain accessors for each field plus one
 * derived label. getTypeStr does not read the typeStr field; it builds its text from type on every
 * call.
 */
package com.pelmedex.bean.form;

public class FormCat {

	/**
	 * Every field uses a wrapper type, so each may be null, and callers testing the Boolean flags
	 * must allow for null as a third state besides true and false.
	 */
	private Long formItemCatId;
	private String name;
	private Integer sortOrder;
	private Boolean isShow;
	
	private Integer type;
	// 表单项的个数
	private Integer count;

	private Integer score;
	
	private String tag;

	// 是否删除
	private Boolean isUsed; 
	// 是否是系统表单项分类
	private Boolean isSys ;
	
	// 表单项分类类型中文
	private String typeStr;

	private Boolean isCollect;
	
	private String alias;
	
	private Boolean isAlias;
	
	private String description;
	
	/**
	 * Maps the numeric type to a fixed Chinese label for each of 0 to 3; for example, type 2
	 * returns "平级分类", and any other value leaves str at null and returns null. Because the switch
	 * unboxes type, a null type throws NullPointerException here instead of returning null.
	 */
	public String getTypeStr() {
		String str = null;
		switch(type){
		case 0:
			str = "树状分类";
			break;
		case 1:
			str = "网状分类";
			break;
		case 2:
			str = "平级分类";
			break;
		case 3:
			str = "松散分类";
			break;
		default:
			break;
		}
		return str;
	}

	public Boolean getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(Boolean isUsed) {
		this.isUsed = isUsed;
	}

	public Boolean getIsSys() {
		return isSys;
	}

	public void setIsSys(Boolean isSys) {
		this.isSys = isSys;
	}
	
	public Long getFormItemCatId() {
		return formItemCatId;
	}

	public void setFormItemCatId(Long formItemCatId) {
		this.formItemCatId = formItemCatId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

	public Boolean getIsShow() {
		return isShow;
	}

	public void setIsShow(Boolean isShow) {
		this.isShow = isShow;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Boolean getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(Boolean isCollect) {
		this.isCollect = isCollect;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Boolean getIsAlias() {
		return isAlias;
	}

	public void setIsAlias(Boolean isAlias) {
		this.isAlias = isAlias;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

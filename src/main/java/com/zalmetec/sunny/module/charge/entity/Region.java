/*
 * Deprecated empty subclass; it adds nothing to FilterEntity.
 */
package com.zalmetec.sunny.module.charge.entity;

@Deprecated
public class Region extends FilterEntity {

}

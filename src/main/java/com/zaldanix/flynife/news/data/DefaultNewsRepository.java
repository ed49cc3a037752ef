/*
 * NewsRepository declares no methods, so this class adds no behaviour.
 */
package com.zaldanix.flynife.news.data;

public class DefaultNewsRepository implements NewsRepository {
}

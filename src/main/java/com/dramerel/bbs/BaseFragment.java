package com.dramerel.bbs;

/**
 * The list base under the name the forum list uses (BBSListFragment names it without an import).
 */
public abstract class BaseFragment<T> extends com.tellevan.basefragment.LoadMoreListFragment<T> {
}

package com.zaldanix.flynife.news.data;

public interface NewsRepository {
}

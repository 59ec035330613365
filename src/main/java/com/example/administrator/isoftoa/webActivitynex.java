package com.example.administrator.isoftoa;

/**
 * 附件
 */
public class webActivitynex extends webActivitytwo {
}

package com.renlelio.entity;

/**
 * 类描述: 我发布的服务，字段与我发布的办款相同
 */
public class MyServiceEntity extends MyMoneyEntity {
}

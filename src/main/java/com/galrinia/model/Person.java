package com.galrinia.model;

/**
 * Type of com.galrinia.utils.Utility.PERSON, which nothing reads; the app's person is com.bean.PersonBean.
 */
public class Person {
}

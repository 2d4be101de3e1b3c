/*
 * Six fixed query kinds; none carries data or behavior of its own.
 */
package com.dorridex.way.LanguageWay;

public enum QueryTypes {
    ALI,
    GET_SCORE,
    GET_WEEKLY_SCORE,
    GET_ALL_TIME_SCORE,
    UPDATE_SCORE,
    SERVER_PROCESS;
}

/*
 * Read task whose data-to-read parameter is read and set as an Integer.
 */
package com.prividex.tasks.api;

public interface ITemplateableReadTask {

    Integer getDataToReadParamValue();

    void setDataToReadParamValue(Integer paramValue);
}

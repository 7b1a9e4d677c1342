/*
 * Groups sub-task status providers under one named main task and reports progress as the number of
 * registered sub-tasks over an estimated total. The estimate grows automatically when
 * registrations exceed it, and listeners are kept in a plain list.
 */
package com.prividex.fuji.osgi.mbusdata.impl;

import com.prividex.fuji.osgi.progress.MainTaskStatusProvider;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskStatusProvider;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class BaseMbusTask implements MainTaskStatusProvider {

        private ObservableList<TaskStatusProvider> subTasks = FXCollections.observableArrayList();

        private ArrayList<TaskStatusListener> listeners = new ArrayList<>();

        private int estimatedTasksNumber = 0;

        private String taskName;

        public BaseMbusTask(String taskName) {
                setTaskName(taskName);
        }

        public BaseMbusTask(String taskName, int estimatedTasksNumber) {
                setTaskName(taskName);
                setEstimatedTasksNumber(estimatedTasksNumber);
        }

        public void registerSubTask(TaskStatusProvider task) {
                subTasks.add(task);
                // When the count goes past the estimate, the estimate becomes count + 1, so
                // progress stays below 1 while registrations continue. For example, with an
                // estimate of 2, the third registration sets it to 4, giving 0.75.
                if (subTasks.size() > estimatedTasksNumber) {
                        setEstimatedTasksNumber(subTasks.size() + 1);
                }
        }

        /**
         * Removing a sub-task lowers the count, so the reported progress can go down.
         */
        public void unregisterTask(TaskStatusProvider task) {
                if (subTasks.contains(task)) {
                        subTasks.remove(task);
                }
        }

        public void removeTaskListener(TaskStatusListener l) {
                listeners.remove(l);
        }

        public void addTaskListener(TaskStatusListener l) {
                listeners.add(l);
        }

        @Override
        public ObservableList<TaskStatusProvider> getSubTasks() {
                return subTasks;
        }

        @Override
        public float getProgress() {
                // A zero estimate returns 0 instead of dividing by zero. Otherwise, for example, 3
                // registered of 4 estimated gives 0.75.
                if (estimatedTasksNumber == 0) {
                        return 0f;
                }
                return (float)getSubTasks().size() / getEstimatedTasksNumber();
        }

        @Override
        public String getTaskName() {
                return taskName;
        }

        public int getEstimatedTasksNumber() {
                return estimatedTasksNumber;
        }

        public void setTaskName(String taskName) {
                this.taskName = taskName;
        }

        public void setEstimatedTasksNumber(int estimatedTasksNumber) {
                this.estimatedTasksNumber = estimatedTasksNumber;
        }

}

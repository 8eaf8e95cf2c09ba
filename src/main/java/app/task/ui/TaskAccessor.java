/*
 * Abstract access to one task's data: get, replace and rename it.
 */
package app.task.ui;

import app.task.TaskData;

abstract class TaskAccessor {
   abstract TaskData getTask();

   abstract void setTask(TaskData task);

   abstract void setName(String name);
}

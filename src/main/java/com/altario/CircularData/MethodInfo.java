/*
 * Describes a call by class name, target instance, method name and arguments. Only the argument
 * array can be replaced after construction, and it is stored and returned as the same array
 * object.
 */
package com.altario.CircularData;

public class MethodInfo {

    private String className;
    private Object instance;
    private String methodName;
    private Object[] args;

    public MethodInfo(String className, Object instance, String methodName, Object[] args) {
        this.className = className;
        this.instance = instance;
        this.methodName = methodName;
        this.args = args;
    }

    public String getClassName() {
        return this.className;
    }

    public Object getInstance() {
        return this.instance;
    }

    public String getMethodName() {
        return this.methodName;
    }

    public Object[] getArgs() {
        return this.args;
    }

    public void setArgs(Object[] newArgs) {
        this.args = newArgs;
    }
}

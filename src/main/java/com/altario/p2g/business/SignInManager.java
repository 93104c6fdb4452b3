/*
 * Keeps sign-in state and a queue of deferred calls in one shared instance. Callers add MethodInfo
 * entries through the list returned by getPendingMethods. runNextPendingMethod invokes the first
 * entry by reflection and then removes it, so each call runs at most one entry, in the order they
 * were added. The class also holds navigation values set by callers (target class, menu and task
 * stack builder), and hasUserEmail reads the stored preference.
 */
package com.altario.p2g.business;

import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.util.DataUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SignInManager
{
    /**
     * Created eagerly, so the null check in getInstance only matters if this field is set to null.
     */
    private static SignInManager instance = new SignInManager();

    /**
     * Used as a queue: the head is run and removed first. The getter returns this list itself, so
     * callers change it directly.
     */
    private List<MethodInfo> pendingMethods = new ArrayList<>();
    private boolean signedIn;
    private Class targetClass;
    private Bundle extras;
    private MenuEnum menu;
    private TaskStackBuilder taskStackBuilder;

    public static SignInManager getInstance()
    {
        if ( instance == null )
        {
            instance = new SignInManager();
        }

        return instance;
    }

    SignInManager()
    {
    }

    /**
     * True only when the "UserEmail" preference holds a non-blank value; a missing key reads as
     * "".
     */
    public boolean hasUserEmail()
    {
        return !DataUtils.isBlank( DataUtils.getAppPreferences().getString( "UserEmail", "" ) );
    }

    /**
     * getDeclaredMethod finds only methods declared on that exact class, not inherited ones, and
     * setAccessible is never called, so a private target fails with IllegalAccessException. Each
     * caught exception is printed and the entry stays at the head, so the next call tries it
     * again.
     */
    public void runNextPendingMethod()
    {
        try
        {
            if ( !pendingMethods.isEmpty() )
            {
                Class<?> aClass = Class.forName( pendingMethods.get( 0 ).getClassName() );                       //Getting the pending method's class

                if ( pendingMethods.get( 0 ).getArgs() != null )
                {
                    Class[] parameterTypes = new Class[1];
                    // When args are present, the target must take a single Object[] parameter.
                    parameterTypes[0] = Object[].class;

                    Method method = aClass.getDeclaredMethod( pendingMethods.get( 0 ).getMethodName(), parameterTypes );
                    // Wrapping the args in a new Object[] passes the whole array as that one
                    // parameter instead of spreading it across several.
                    method.invoke( pendingMethods.get( 0 ).getInstance(), new Object[] { pendingMethods.get( 0 ).getArgs() } );
                }
                else
                {
                    Method method = aClass.getDeclaredMethod( pendingMethods.get( 0 ).getMethodName() );
                    method.invoke( pendingMethods.get( 0 ).getInstance() );
                }

                // Reached only after invoke returns normally.
                pendingMethods.remove( 0 );                                         //Remove this method from pending ones in case there are more
            }
        }
        catch ( ClassNotFoundException e )
        {
            e.printStackTrace();
        }
        catch ( NoSuchMethodException e )
        {
            e.printStackTrace();
        }
        catch ( IllegalAccessException e )
        {
            e.printStackTrace();
        }
        catch ( InvocationTargetException e )
        {
            e.printStackTrace();
        }
    }

    public List<MethodInfo> getPendingMethods()
    {
        return pendingMethods;
    }

    public boolean isSignedIn()
    {
        return signedIn;
    }

    public void setSignedIn( boolean signedIn )
    {
        this.signedIn = signedIn;
    }

    public Class getTargetClass()
    {
        return targetClass;
    }

    public void setTargetClass( Class targetClass )
    {
        this.targetClass = targetClass;
    }

    public MenuEnum getMenu()
    {
        return menu;
    }

    public void setMenu( MenuEnum menu )
    {
        this.menu = menu;
    }

    public Bundle getExtras()
    {
        return extras;
    }

    public TaskStackBuilder getTaskStackBuilder()
    {
        return taskStackBuilder;
    }

    public void setTaskStackBuilder( TaskStackBuilder taskStackBuilder )
    {
        this.taskStackBuilder = taskStackBuilder;
    }
}

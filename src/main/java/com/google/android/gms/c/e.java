package com.google.android.gms.c;

final class e<TResult> extends a_2<TResult>
{
    private final d<TResult> b_3 = new d<>();
    private Exception e;
    private final Object a = new Object();
    private TResult d;
    private boolean c;

    private void a()
    {
        com.google.android.gms.common.internal.b.a(!c, "Task is already complete");
    }

    public void a(Exception exception)
    {
        com.google.android.gms.common.internal.b.a(exception, "Exception must not be null");
        synchronized (a)
        {
            a();
            c = true;
            e = exception;
        }
        b_3.a(this);
    }

    public void a(TResult result)
    {
        synchronized (a)
        {
            a();
            c = true;
            d = result;
        }
        b_3.a(this);
    }

    public boolean b(Exception exception)
    {
        boolean success = true;
        com.google.android.gms.common.internal.b.a(exception, "Exception must not be null");
        synchronized (a)
        {
            if (c)
            {
                success = false;
                return success;
            }
            c = true;
            e = exception;
        }
        b_3.a(this);
        return success;
    }
}

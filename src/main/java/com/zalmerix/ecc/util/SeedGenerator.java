package com.zalmerix.ecc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Seed generator.
 */
final class SeedGenerator implements Serializable
{
    private int jitterCounter;

    private int devRandomBackoff;

    private boolean devRandomDisabled;

    private SecureRandom secureRandom;

    private byte[] jitterDelays = { 4, 1, 5, 2, 3, 4, 1, 4,
            2, 4, 3, 4, 2, 4, 4, 1, 1, 2, 4, 3, 1, 4, 3 };


    private static final long serialVersionUID = 2561219818703755808L;

    public SeedGenerator()
    {
        devRandomBackoff = 0;

        // if not set, /dev/random is used
        String tmp = System.getProperty(
            "com.zalmerix.ecc.seedgenerator.useDevRandom", "true")
            .toLowerCase();
        devRandomDisabled = !"true".equals(tmp);

        // if devRandomDisabled is not already true,
        // and the file can't be read
        // disable to it
        if (!devRandomDisabled && !new File("/dev/random").canRead())
            devRandomDisabled = true;

        // if the user has set the "com.zalmerix.ecc.seedgenerator.useJCE"
        // property, override jitter entropy sampling w/ the JCE's
        // SecureRandom number generator.

        // there are two possibilities:
        // 1. you have a SecureRandom as one of your JCE providers OR
        // 2. you don't have a SecureRandom provider but have a
        // SecureRandom-compatible seed generator

        String p = System
            .getProperty("com.zalmerix.ecc.seedgenerator.useJCE");

        if (p == null || "".equals(p) || "false".equalsIgnoreCase(p))
        {
            // Do nothing, available providers not scanned
        }
        else if (p.equalsIgnoreCase("true"))
            tryAllProviders();
        else
            useProvider(p);
    }

    private void tryAllProviders()
    {
        Provider[] providers = Security.getProviders();

        for (int i = 0; (secureRandom == null) && (i < providers.length); i++)
            tryProvider(providers[i]);
    }

    private void tryProvider(Provider provider)
    {
        if (provider.getName().indexOf("Zalmerix") != -1)
            return;

        Enumeration keys = provider.keys();
        ArrayList srKeys = new ArrayList();

        // separate all SecureRandom keys into an ArrayList
        while (keys.hasMoreElements())
        {
            String key = String.valueOf(keys.nextElement());
            if (key.indexOf("SecureRandom") != -1
                && key.indexOf(" ") == -1)
                srKeys.add(key);
        }

        for (int j = 0; j < srKeys.size() && secureRandom == null; j++)
            tryRandomAlgorithm(provider, (String)srKeys.get(j));
    }

    /**
     * Try to seed using the algorithm
     */
    private void tryRandomAlgorithm(Provider provider, String algorithm)
    {
        /* Looks like "SecureRandom.algorithm" */
        String actualAlgo = algorithm.substring(13);

        SecureRandom tmp = null;
        try
        {
            tmp = SecureRandom.getInstance(actualAlgo, provider
                .getName());
            // generate one seed to see if it is possible
            tmp.generateSeed(20);
            // it has not failed yet so it is a valid one
            secureRandom = tmp;
        }
        catch (Throwable t)
        {
            // failed catch all throwables and do nothing
        }
    }

    private void useProvider(String providerName)
    {
        try
        {
            tryProvider(Security.getProvider(providerName));
        }
        catch (Throwable t)
        {
            // failed again, do nothing
        }
    }

    public void fillSeed(byte[] buf)
    {
        // if we found a good secureRandom, pick random bytes from
        // it
        if (secureRandom != null)
        {
            byte[] rand = secureRandom.generateSeed(buf.length);
            System.arraycopy(rand, 0, buf, 0, buf.length);
            return;
        }

        /*
         * First, clear array. If we cannot read from /dev/random, at least
         * we will have a clean array left to work with (assuming this were
         * assigned to something with data).
         */
        zeroFill(buf);


        boolean tryDevRandom = false;

        synchronized (SeedGenerator.this)
        {
            if (!devRandomDisabled)
            {
                if (devRandomBackoff <= 0)
                    tryDevRandom = true;
                else
                    if (devRandomBackoff > 0)
                        devRandomBackoff--;
            }
        }


        if (tryDevRandom)
        {

            int numRead = readDevRandom(buf);

            if (numRead == buf.length)
                return;

            synchronized (SeedGenerator.this)
            {
                if (numRead == -1)
                {
                    // we cannot read from /dev/random, disable
                    // obtaining seeds from it
                    devRandomDisabled = true;
                }
                else
                {
                    devRandomBackoff = 100;
                }
            }

            // We got a partial read, default back to jitter generation
        }

        // if /dev/random cannot be read, use the jitter entropy
        // sampler to supplement what we obtained (if anything)
        jitterSeed(buf);
        return;
    }

    /**
     * jitter entropy seed overlays an array of bytes with random bits
     *
     * @param buf -
     *            an array of bytes.
     */
    private void jitterSeed(byte[] buf)
    {
        int numSamples = buf.length;

        byte[] jitterBytes = new byte[buf.length];

        // JitterThread creates and starts itself
        JitterThread jitterThread = new JitterThread();

        for (int i = 0; i < numSamples; i++)
        {
            int counterBassAckwards = jitterThread.counter;

            while (abs(jitterThread.counter - counterBassAckwards) < 127)
                try
                {
                    Thread.sleep(jitterDelays[i % jitterDelays.length]);
                }
                catch (InterruptedException ignored)
                {
                }

            jitterBytes[i] = (byte)jitterThread.counter;
        }

        jitterThread.stop = true;

        /*
         * XOR the jitter into the buf, which may already contain some
         * random things if it was endowed by /dev/random
         */
        for (int i = 0; i < numSamples; i++)
            buf[i] ^= jitterBytes[i];
    }

    /**
     * Helper function returning the absolute value.
     *
     * @param a
     *            int to take absolute value of.
     */
    private int abs(int a)
    {
        return (a < 0) ? -a : a;
    }

    /**
     * Helper function that zero fills an array
     *
     * @param buf
     *            to fill.
     */
    private void zeroFill(byte[] buf)
    {
        for (int i = 0; i < buf.length; i++)
            buf[i] = 0;
    }

    /**
     * Helper function that reads from /dev/random
     *
     * @param buf
     *            to fill.
     */
    private int readDevRandom(byte[] buf)
    {
        try
        {
            /*
             * These days, a failure to open probably means we cannot continue using
             * it.
             */
            FileInputStream fin = new FileInputStream("/dev/random");
            try
            {
                int numRead = fin.read(buf);
                return (numRead < 0) ? 0 : numRead;
            }
            finally
            {
                try
                {
                    fin.close();
                }
                catch (IOException ignore)
                {
                }
            }
        }
        catch (Throwable t)
        {
            // catch all errors
            return -1;
        }
    }

    /**
     * Write object state.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeInt(jitterCounter);
        out.writeInt(devRandomBackoff);
        out.writeBoolean(devRandomDisabled);
        out.writeObject(secureRandom);
        out.writeObject(jitterDelays);
    }

    /**
     * Read an object.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        jitterCounter = in.readInt();
        devRandomBackoff = in.readInt();
        devRandomDisabled = in.readBoolean();
        secureRandom = (SecureRandom)in.readObject();
        jitterDelays = (byte[])in.readObject();
    }

    class JitterThread extends Thread
    {
        public volatile int counter;

        public volatile boolean stop;

        public JitterThread()
        {
            counter = jitterCounter;
            start();
        }

        public void run()
        {
            while (!stop)
            {
                counter++;
                Thread.yield();
            }
            jitterCounter += counter;
        }
    }
}

/*
 * Launcher of a real Apache RocketMQ 4.9.7 name server and broker in this process, on loopback.
 * It serves the rocketmq vendor and stands in for the cloud message service behind the ons vendor
 * (ons-client reaches it through NAMESRV_ADDR). Ports come from the system properties
 * rocketmq.namesrv.port (9876) and rocketmq.broker.port (10911; the broker also takes port - 2 and
 * port + 1); the store lives in a temporary folder.
 */
package com.midanor.stubs.rocketmq;

import java.io.File;
import java.nio.file.Files;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.config.MessageStoreConfig;

public class RocketMQLauncher {
    private final NamesrvController namesrv;
    private final BrokerController broker;
    private final String address;

    public RocketMQLauncher(int namesrvPort, int brokerPort) throws Exception {
        // as the servers' own start-up does: without it the broker registers its topics in the old format
        System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
        File home = Files.createTempDirectory("rocketmq").toFile();
        address = "127.0.0.1:" + namesrvPort;

        NamesrvConfig namesrvConfig = new NamesrvConfig();
        namesrvConfig.setRocketmqHome(home.getPath());
        namesrvConfig.setKvConfigPath(new File(home, "kvConfig.json").getPath());
        namesrvConfig.setConfigStorePath(new File(home, "namesrv.properties").getPath());
        NettyServerConfig namesrvNetty = new NettyServerConfig();
        namesrvNetty.setListenPort(namesrvPort);
        namesrv = new NamesrvController(namesrvConfig, namesrvNetty);

        BrokerConfig brokerConfig = new BrokerConfig();
        brokerConfig.setRocketmqHome(home.getPath());
        brokerConfig.setNamesrvAddr(address);
        brokerConfig.setBrokerIP1("127.0.0.1");
        brokerConfig.setAutoCreateTopicEnable(true);
        // undecided transactions are checked back with their producer every 5 s, not every minute
        brokerConfig.setTransactionCheckInterval(5000);
        NettyServerConfig brokerNetty = new NettyServerConfig();
        brokerNetty.setListenPort(brokerPort);
        MessageStoreConfig store = new MessageStoreConfig();
        store.setStorePathRootDir(new File(home, "store").getPath());
        store.setStorePathCommitLog(new File(home, "store/commitlog").getPath());
        store.setMappedFileSizeCommitLog(16 * 1024 * 1024);
        store.setMappedFileSizeConsumeQueue(30000 * 20);
        store.setHaListenPort(brokerPort + 1);
        broker = new BrokerController(brokerConfig, brokerNetty, new NettyClientConfig(), store);
    }

    /**
     * Starts both servers and returns the name server address, "127.0.0.1:port".
     */
    public String start() throws Exception {
        if (!namesrv.initialize()) {
            throw new IllegalStateException("name server failed to initialize");
        }
        namesrv.start();
        if (!broker.initialize()) {
            throw new IllegalStateException("broker failed to initialize");
        }
        broker.start();
        return address;
    }

    public void shutdown() {
        broker.shutdown();
        namesrv.shutdown();
    }

    public static void main(String[] args) throws Exception {
        RocketMQLauncher launcher = new RocketMQLauncher(Integer.getInteger("rocketmq.namesrv.port", 9876),
                Integer.getInteger("rocketmq.broker.port", 10911));
        Runtime.getRuntime().addShutdownHook(new Thread(launcher::shutdown));
        System.out.println("RocketMQ name server and broker at " + launcher.start());
    }
}

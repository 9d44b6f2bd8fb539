/*
 * Reports physical memory and CPU usage as percentage strings, and disk usage for each Windows
 * drive or for the Linux root partition. Both methods read the JVM's com.sun OperatingSystemMXBean
 * fresh on each call and keep no state. Results are plain maps holding display-ready text.
 */
package com.quavora.manager.service.impl;

import com.quavora.manager.service.CoreServerService;
import com.quavora.z1.core.util.ServerUtils;
import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class CoreServerServiceImpl implements CoreServerService {
    @Override
    public Map<String, Object> findList() throws Exception {
        OperatingSystemMXBean osmxb = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();

        // Both memory sizes are divided by 1024 twice, so they are whole MiB and already truncated
        // before the ratio is taken.
        int kb = 1024;

        Map<String, Object> serviceMap = new HashMap<>(16);
        // 总的物理内存
        long totalMemorySize = osmxb.getTotalPhysicalMemorySize() / kb / kb;
        // 剩余的物理内存
        long freePhysicalMemorySize = osmxb.getFreePhysicalMemorySize() / kb / kb;
        long usedMemory = totalMemorySize - freePhysicalMemorySize;
        // Example: 16384 MiB total and 4096 MiB free give 12288 MiB used and 75.0, which is stored
        // as "75%".
        double usage = ((double) usedMemory / totalMemorySize) * 100;
        serviceMap.put("memory",Math.round(usage)+"%");

        // The CPU figure comes from ServerUtils.getCpuInfo with a percent sign appended.
        serviceMap.put("cpu",new ServerUtils().getCpuInfo()+"%");
        return serviceMap;
    }

    @Override
    public List<Map<String, Object>> findDiscList() throws Exception {
        List<Map<String, Object>> dataList = new ArrayList<>();
        OperatingSystemMXBean osMxBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        String osName = osMxBean.getName();
        // The OS name is matched case-insensitively by substring, and a name containing neither
        // word yields an empty list.
        String windowsName = "windows";
        String linuxName = "linux";
        if (StringUtils.containsIgnoreCase(osName,windowsName)) {
            // 获取所有的盘符
            File[] roots = File.listRoots();
            for (File file : roots) {
                // 磁盘的总容量
                long totalSpace = file.getTotalSpace();
                // Roots that report zero capacity are skipped, which also keeps the usage division
                // from dividing by zero.
                if (0 == totalSpace) {
                    continue;
                }
                Map<String, Object> disc = new HashMap<>(16);
                // 磁盘可用容量
                long usableSpace = file.getUsableSpace();
                // 磁盘剩余容量
                long freeSpace = file.getFreeSpace();
                // 求使用率
                double usage = (double) (totalSpace - usableSpace) / totalSpace;
                // 把盘符号获取来 如 C 加上磁盘字样 便可以输出 盘名称
                String drive = file.getPath().substring(0, file.getPath().indexOf(":"));
                // The drive letter is the path text before the colon, so C:\ becomes C.
                disc.put("name",drive + "盘使用率");
                // Used space is total minus usable, so space not available to this JVM's user also
                // counts as used. For example, a ratio of 0.4567 becomes 46%.
                disc.put("value",Math.round(usage * 100) + "%");
                // Sizes are integer-divided down to GiB, so 1.9 GiB shows as 1G.
                disc.put("desc","已使用" + (totalSpace - usableSpace) / 1024 / 1024 / 1024 + "G,剩下" + freeSpace / 1024 / 1024 / 1024 + "G可用");
                dataList.add(disc);
            }
        } else if (StringUtils.containsIgnoreCase(osName,linuxName)) {
            // 当前路径为根
            File diskPartition = new File("/");
            // 获取总的空间大小
            long totalSpace = diskPartition.getTotalSpace();
            // Only the root partition / is measured, and a zero total adds no entry.
            if(totalSpace > 0){
                Map<String, Object> disc = new HashMap<>(16);
                // 可用的空间大小
                long usableSpace = diskPartition.getUsableSpace();
                // 磁盘剩余容量
                long freeSpace = diskPartition.getFreeSpace();
                // 求使用率
                double usage = (double) (totalSpace - usableSpace) / totalSpace;
                disc.put("name","Linux磁盘使用率");
                disc.put("value",Math.round(usage * 100) + "%");
                disc.put("desc","已使用" + (totalSpace - usableSpace) / 1024 / 1024 / 1024 + "G,剩下" + freeSpace / 1024 / 1024 / 1024 + "G可用");
                dataList.add(disc);
            }
        }
        return dataList;
    }
}

-- Stand-in server's seed data. Dates are relative to today, so that every period the screens
-- offer holds some rows. Each part of the app adds its rows below its own heading.

-- Users: the trial user, an ordinary user with every right, and one who lacks some rights
INSERT INTO users VALUES
 ('trialuser', 'YOUR_PASSWORD', '体验公司', 'trial@example.com', '13800000001',
  'RA,SB,SC,SD,SE,SF,WC,WD,WE,XAA,XAN,XAO,XDA,XDB,BE,BF,HT01,HT02,HT03,HT04,HT05,HT06,HT07,HT08,HT09', 2, 30),
 ('zhangsan', 'zs123456', '华建工程有限公司', 'zhangsan@example.com', '13800000002',
  'RA,SB,SC,SD,SE,SF,WC,WD,WE,XAA,XAN,XAO,XDA,XDB,BE,BF,HT01,HT02,HT03,HT04,HT05,HT06,HT07,HT08,HT09', 1, 60),
 ('lisi', 'ls123456', '华建工程有限公司', 'lisi@example.com', '13800000003',
  'RA,SB,SC,HT01,HT07', 1, 90);

INSERT INTO side VALUES
 (1, '华建工程有限公司', 'first'),
 (2, '东方置业集团', 'first'),
 (3, '滨江市政公司', 'first'),
 (11, '华建工程有限公司', 'second'),
 (12, '恒通设备公司', 'second'),
 (13, '宏达建材公司', 'second'),
 (14, '顺安劳务公司', 'second');

INSERT INTO project VALUES
 (1, 'XM-001', '滨江花园一期', 12000000.00, '住宅', DATEADD('DAY', -400, CURRENT_DATE), TRUE),
 (2, 'XM-002', '东方广场', 30000000.00, '商业', DATEADD('DAY', -150, CURRENT_DATE), FALSE),
 (3, 'XM-003', '滨江路改造', 8000000.00, '市政', DATEADD('DAY', -20, CURRENT_DATE), FALSE);

INSERT INTO project_person VALUES
 (1, 'zhangsan', '项目经理', '张三'),
 (1, 'lisi', '技术负责人', '李四'),
 (2, 'zhangsan', '项目经理', '张三'),
 (2, 'wangwu', '安全员', '王五'),
 (3, 'lisi', '项目经理', '李四');

INSERT INTO contract_kind VALUES
 ('P1', '工程总包合同', 'sale'),
 ('R1', '设计合同', 'sale'),
 ('T1', '施工合同', 'sale'),
 ('T2', '监理合同', 'sale'),
 ('T3', '咨询合同', 'sale'),
 ('O1', '其他销售合同', 'sale'),
 ('M1', '劳务采购合同', 'buy'),
 ('M2', '设备采购合同', 'buy'),
 ('M3', '材料采购合同', 'buy');

INSERT INTO contract_fun VALUES
 ('DB', 'HT01', '工程总包合同', 'sale', 1),
 ('PBB', 'HT02', '设计合同', 'sale', 2),
 ('PBC', 'HT03', '施工合同', 'sale', 3),
 ('PBD', 'HT04', '监理合同', 'sale', 4),
 ('PBE', 'HT05', '咨询合同', 'sale', 5),
 ('PBF', 'HT06', '其他销售合同', 'sale', 6),
 ('EB', 'HT07', '劳务采购合同', 'buy', 1),
 ('FB', 'HT08', '设备采购合同', 'buy', 2),
 ('GB', 'HT09', '材料采购合同', 'buy', 3);

-- Sale contracts (we are the second side), their supplementary contracts, then buy contracts
INSERT INTO contract VALUES
 (1, 'XS-001', '滨江花园一期总包', 'P1', 1, 2, 11, 10000000.00, DATEADD('DAY', -390, CURRENT_DATE), DATEADD('DAY', -60, CURRENT_DATE), TRUE, NULL, NULL, NULL),
 (2, 'XS-002', '东方广场施工', 'T1', 2, 2, 11, 20000000.00, DATEADD('DAY', -140, CURRENT_DATE), DATEADD('DAY', -30, CURRENT_DATE), FALSE, NULL, NULL, NULL),
 (3, 'XS-003', '东方广场设计', 'R1', 2, 2, 11, 1500000.00, DATEADD('DAY', -130, CURRENT_DATE), DATEADD('DAY', -90, CURRENT_DATE), FALSE, NULL, NULL, NULL),
 (4, 'XS-004', '滨江路改造总包', 'P1', 3, 3, 11, 6000000.00, DATEADD('DAY', -5, CURRENT_DATE), DATEADD('DAY', 120, CURRENT_DATE), FALSE, NULL, NULL, NULL),
 (5, 'XS-002-B1', '东方广场施工补充协议', 'T1', 2, 2, 11, 800000.00, DATEADD('DAY', -60, CURRENT_DATE), DATEADD('DAY', -30, CURRENT_DATE), FALSE, 2, '增加工程量', NULL),
 (6, 'XS-002-B2', '东方广场施工变更', 'T1', 2, 2, 11, -200000.00, DATEADD('DAY', -25, CURRENT_DATE), DATEADD('DAY', -30, CURRENT_DATE), FALSE, 2, '核减工程量', NULL),
 (7, 'CG-001', '滨江花园劳务分包', 'M1', 1, 1, 14, 2000000.00, DATEADD('DAY', -380, CURRENT_DATE), DATEADD('DAY', -100, CURRENT_DATE), TRUE, NULL, NULL, 1),
 (8, 'CG-002', '东方广场塔吊采购', 'M2', 2, 1, 12, 3000000.00, DATEADD('DAY', -120, CURRENT_DATE), DATEADD('DAY', -45, CURRENT_DATE), FALSE, NULL, NULL, 2),
 (9, 'CG-003', '东方广场钢材采购', 'M3', 2, 1, 13, 5000000.00, DATEADD('DAY', -100, CURRENT_DATE), DATEADD('DAY', -20, CURRENT_DATE), FALSE, NULL, NULL, 2),
 (10, 'CG-004', '滨江路水泥采购', 'M3', 3, 1, 13, 900000.00, DATEADD('DAY', -3, CURRENT_DATE), DATEADD('DAY', 60, CURRENT_DATE), FALSE, NULL, NULL, 4),
 (11, 'CG-002-B1', '东方广场塔吊增补', 'M2', 2, 1, 12, 300000.00, DATEADD('DAY', -40, CURRENT_DATE), DATEADD('DAY', -45, CURRENT_DATE), FALSE, 8, '增加台班', NULL);

INSERT INTO contract_return VALUES
 (1, 1, DATEADD('DAY', -300, CURRENT_DATE), 6000000.00, '东方置业集团', '进度款'),
 (2, 1, DATEADD('DAY', -70, CURRENT_DATE), 4000000.00, '东方置业集团', '结算款'),
 (3, 2, DATEADD('DAY', -100, CURRENT_DATE), 5000000.00, '东方置业集团', '预付款'),
 (4, 2, DATEADD('DAY', -10, CURRENT_DATE), 3000000.00, '东方置业集团', '进度款'),
 (5, 3, DATEADD('DAY', -110, CURRENT_DATE), 500000.00, '东方置业集团', '预付款'),
 (6, 4, DATEADD('DAY', -2, CURRENT_DATE), 1000000.00, '滨江市政公司', '预付款'),
 (7, 7, DATEADD('DAY', -200, CURRENT_DATE), 2000000.00, '华建工程有限公司', '劳务费'),
 (8, 8, DATEADD('DAY', -90, CURRENT_DATE), 1000000.00, '华建工程有限公司', '预付款'),
 (9, 8, DATEADD('DAY', -6, CURRENT_DATE), 500000.00, '华建工程有限公司', '到货款'),
 (10, 9, DATEADD('DAY', -25, CURRENT_DATE), 2000000.00, '华建工程有限公司', '进度款');

INSERT INTO contract_invoice VALUES
 (1, 1, DATEADD('DAY', -300, CURRENT_DATE), 6000000.00, '工程款发票'),
 (2, 1, DATEADD('DAY', -70, CURRENT_DATE), 4000000.00, '工程款发票'),
 (3, 2, DATEADD('DAY', -95, CURRENT_DATE), 5000000.00, '工程款发票'),
 (4, 3, DATEADD('DAY', -105, CURRENT_DATE), 500000.00, '设计费发票'),
 (5, 7, DATEADD('DAY', -200, CURRENT_DATE), 2000000.00, '劳务费发票'),
 (6, 8, DATEADD('DAY', -88, CURRENT_DATE), 1000000.00, '设备款发票'),
 (7, 9, DATEADD('DAY', -24, CURRENT_DATE), 1500000.00, '材料款发票');

INSERT INTO demand VALUES
 (1, 8, 'equip', '塔式起重机', 1000000.00, 2, '台'),
 (2, 8, 'equip', '施工升降机', 500000.00, 2, '台'),
 (3, 9, 'material', '螺纹钢', 4000.00, 1000, '吨'),
 (4, 9, 'material', '钢板', 5000.00, 200, '吨'),
 (5, 10, 'material', '水泥', 450.00, 2000, '吨');

INSERT INTO work_demand VALUES
 (1, 7, 'LW-01', '主体结构劳务'),
 (2, 7, 'LW-02', '装饰装修劳务');

-- Archives
-- Projects 1 and 2 have filings, borrowings and returns; project 3 has filings only
INSERT INTO archives_pigeonhole VALUES
 (1, 1, '华建工程有限公司', '滨江花园一期竣工资料', '档案室A-01柜', '王敏', '竣工验收资料归档', DATEADD('DAY', -380, CURRENT_DATE)),
 (2, 1, '滨江监理公司', '滨江花园一期监理资料', '档案室A-02柜', '王敏', '监理月报及旁站记录', DATEADD('DAY', -300, CURRENT_DATE)),
 (3, 2, '华建工程有限公司', '东方广场施工图纸', '档案室B-01柜', '赵丽', '施工图纸及设计变更', DATEADD('DAY', -120, CURRENT_DATE)),
 (4, 2, '恒通设备公司', '东方广场设备资料', '档案室B-02柜', '赵丽', '塔吊随机资料', DATEADD('DAY', -60, CURRENT_DATE)),
 (5, 3, '华建工程有限公司', '滨江路改造开工资料', '档案室C-01柜', '钱进', '开工报告及许可证', DATEADD('DAY', -10, CURRENT_DATE));

INSERT INTO archives_pigeonhole_line VALUES
 (1, 1, '竣工图', '工程图纸', '纸质', '套', 3),
 (2, 1, '竣工验收报告', '验收文件', '纸质', '份', 2),
 (3, 1, '竣工资料光盘', '电子文件', '光盘', '张', 1),
 (4, 2, '监理月报', '监理文件', '纸质', '册', 12),
 (5, 2, '旁站记录', '监理文件', '纸质', '本', 4),
 (6, 3, '建筑施工图', '工程图纸', '纸质', '套', 5),
 (7, 3, '设计变更单', '变更文件', '纸质', '份', 18),
 (8, 4, '塔吊说明书', '设备资料', '纸质', '本', 2),
 (9, 4, '设备合格证', '设备资料', '纸质', '份', 2),
 (10, 5, '开工报告', '开工文件', '纸质', '份', 1),
 (11, 5, '施工许可证', '开工文件', '电子', '份', 1);

INSERT INTO archives_borrow VALUES
 (1, 1, '东方置业集团', '保修查阅竣工资料', '刘强', '保修维修查图', DATEADD('DAY', -90, CURRENT_DATE)),
 (2, 1, '华建工程有限公司', '结算审计借阅', '陈静', '结算审计用', DATEADD('DAY', -40, CURRENT_DATE)),
 (3, 2, '华建工程有限公司', '图纸会审借阅', '孙涛', '图纸会审', DATEADD('DAY', -50, CURRENT_DATE)),
 (4, 2, '恒通设备公司', '塔吊检验借阅', '周明', '年度检验', DATEADD('DAY', -15, CURRENT_DATE));

INSERT INTO archives_borrow_line VALUES
 (1, 1, 1, 2),
 (2, 1, 2, 1),
 (3, 2, 2, 1),
 (4, 2, 4, 6),
 (5, 3, 6, 2),
 (6, 3, 7, 10),
 (7, 4, 8, 1),
 (8, 4, 9, 2);

INSERT INTO archives_return VALUES
 (1, 1, '东方置业集团', '归还竣工资料', '刘强', '查阅完毕', DATEADD('DAY', -60, CURRENT_DATE)),
 (2, 2, '华建工程有限公司', '归还结算审计资料', '陈静', '审计完毕', DATEADD('DAY', -10, CURRENT_DATE)),
 (3, 3, '华建工程有限公司', '归还施工图纸', '孙涛', '会审结束', DATEADD('DAY', -30, CURRENT_DATE)),
 (4, 4, '恒通设备公司', '归还设备资料', '周明', '检验完毕', DATEADD('DAY', -5, CURRENT_DATE));

INSERT INTO archives_return_line VALUES
 (1, 1, 1, '否', '完好', 2),
 (2, 1, 2, '是', '封面破损', 1),
 (3, 2, 3, '否', '完好', 1),
 (4, 2, 4, '否', '缺第5册', 5),
 (5, 3, 5, '否', '完好', 2),
 (6, 3, 6, '是', '两份污损', 10),
 (7, 4, 7, '否', '完好', 1),
 (8, 4, 8, '否', '完好', 2);

-- Part A: first page, settings and registration
INSERT INTO remind_interval VALUES
 (1, '每天提醒一次', 1),
 (2, '每三天提醒一次', 2),
 (3, '每周提醒一次', 3),
 (4, '每月提醒一次', 4);

-- Goods
-- Projects 2 and 3 hold records of every kind, each with a piece of equipment (id "SB...", with
-- parts) and a plain material; project 1 (finished) holds none.
INSERT INTO good VALUES
 ('SB001', '塔式起重机', 'QTZ80', 'TC5610', '台', 1000000.00),
 ('SB002', '施工升降机', 'SC200/200', 'SC200', '台', 500000.00),
 ('SB003', '水泥罐', '100吨', 'GT-100', '个', 60000.00),
 ('CL001', '螺纹钢', 'Φ25', 'HRB400', '吨', 4000.00),
 ('CL002', '钢板', 'δ20', 'Q235B', '吨', 5000.00),
 ('CL003', '水泥', '散装', 'P.O42.5', '吨', 450.00);

INSERT INTO good_part VALUES
 ('PJ001', 'SB001', '标准节', '节', 12),
 ('PJ002', 'SB001', '起重臂', '套', 1),
 ('PJ003', 'SB001', '平衡臂', '套', 1),
 ('PJ004', 'SB002', '吊笼', '个', 2),
 ('PJ005', 'SB002', '导轨架', '节', 30),
 ('PJ006', 'SB003', '罐体', '个', 1),
 ('PJ007', 'SB003', '支腿', '根', 4);

INSERT INTO good_arrive VALUES
 ('DH201', 2, 8, '塔吊首批到货', '张三', DATEADD('DAY', -80, CURRENT_DATE), '随机附基础钢板'),
 ('DH202', 2, 9, '钢材及升降机到货', '王五', DATEADD('DAY', -60, CURRENT_DATE), '螺纹钢分批到货'),
 ('DH301', 3, 10, '水泥及水泥罐到货', '李四', DATEADD('DAY', -2, CURRENT_DATE), '水泥罐已安装');

INSERT INTO good_arrive_detail VALUES
 ('DH201-1', 'DH201', 'SB001', 2, 2),
 ('DH201-2', 'DH201', 'CL002', 20, 20),
 ('DH202-1', 'DH202', 'CL001', 1000, 500),
 ('DH202-2', 'DH202', 'SB002', 2, 1),
 ('DH301-1', 'DH301', 'CL003', 2000, 800),
 ('DH301-2', 'DH301', 'SB003', 2, 2);

INSERT INTO good_arrive_data VALUES
 ('DH201-D1', 'DH201', '合格证', 2),
 ('DH201-D2', 'DH201', '使用说明书', 1),
 ('DH202-D1', 'DH202', '材质证明书', 1);

INSERT INTO good_get_in VALUES
 ('RK201', 2, 8, '塔吊入库', '王五', 'SH-201', DATEADD('DAY', -78, CURRENT_DATE), '基础钢板同批入库'),
 ('RK202', 2, 9, '钢材及升降机入库', '王五', 'SH-202', DATEADD('DAY', -59, CURRENT_DATE), '螺纹钢首批'),
 ('RK301', 3, 10, '水泥入库', '李四', 'SH-301', DATEADD('DAY', -2, CURRENT_DATE), '散装入罐');

INSERT INTO good_get_in_detail VALUES
 ('RK201-1', 'RK201', 'SB001', '设备库', '采购到货', 2),
 ('RK201-2', 'RK201', 'CL002', '钢材堆场', '采购到货', 20),
 ('RK202-1', 'RK202', 'CL001', '钢材堆场', '采购到货', 500),
 ('RK202-2', 'RK202', 'SB002', '设备库', '采购到货', 1),
 ('RK301-1', 'RK301', 'CL003', '水泥罐区', '采购到货', 800),
 ('RK301-2', 'RK301', 'SB003', '搅拌站', '采购到货', 2);

INSERT INTO good_get_out VALUES
 ('CK201', 2, '顺安劳务公司', '张三', '主体结构施工领用', DATEADD('DAY', -30, CURRENT_DATE)),
 ('CK301', 3, '滨江市政公司', '李四', '道路基层施工领用', DATEADD('DAY', -1, CURRENT_DATE));

INSERT INTO good_get_out_detail VALUES
 ('CK201-1', 'CK201', 'SB001', 1, 1),
 ('CK201-2', 'CK201', 'CL001', 200, 180),
 ('CK301-1', 'CK301', 'CL003', 300, 300),
 ('CK301-2', 'CK301', 'SB003', 1, 1);

INSERT INTO good_balance VALUES
 ('JC201', 2, '王五', '月末结存', DATEADD('DAY', -1, CURRENT_DATE)),
 ('JC301', 3, '李四', '周末结存', CURRENT_DATE);

INSERT INTO good_balance_detail VALUES
 ('JC201-1', 'JC201', 'SB001', 1),
 ('JC201-2', 'JC201', 'CL001', 320),
 ('JC201-3', 'JC201', 'CL002', 20),
 ('JC201-4', 'JC201', 'SB002', 1),
 ('JC301-1', 'JC301', 'CL003', 500),
 ('JC301-2', 'JC301', 'SB003', 1);

INSERT INTO good_inventory VALUES
 ('PD201', 2, '赵六', '主仓库', DATEADD('DAY', -3, CURRENT_DATE)),
 ('PD301', 3, '李四', '水泥罐区', DATEADD('DAY', -1, CURRENT_DATE));

INSERT INTO good_inventory_detail VALUES
 ('PD201-1', 'PD201', 'SB001', 1, 1),
 ('PD201-2', 'PD201', 'CL001', 320, 318),
 ('PD301-1', 'PD301', 'CL003', 500, 497),
 ('PD301-2', 'PD301', 'SB003', 1, 1);

-- Contracts and projects
-- A second material contract in 东方广场, and a second supplementary contract and invoice for the
-- tower-crane contract, so that these lists show more than one row.
INSERT INTO contract VALUES
 (12, 'CG-005', '东方广场混凝土采购', 'M3', 2, 1, 13, 1200000.00, DATEADD('DAY', -50, CURRENT_DATE), DATEADD('DAY', 30, CURRENT_DATE), FALSE, NULL, NULL, 2),
 (13, 'CG-002-B2', '东方广场塔吊租期延长', 'M2', 2, 1, 12, 150000.00, DATEADD('DAY', -15, CURRENT_DATE), DATEADD('DAY', -45, CURRENT_DATE), FALSE, 8, '延长租期', NULL);

INSERT INTO contract_invoice VALUES
 (8, 8, DATEADD('DAY', -5, CURRENT_DATE), 500000.00, '设备款发票');

-- Arrears
-- Arrears reminders: each user's threshold (users.arrears_days) on several days
INSERT INTO arrears_message VALUES
 (1, '有合同欠款超期30天以上，请及时催收', 'trialuser', 30, CURRENT_DATE, '0'),
 (2, '有合同欠款超期30天以上，请及时催收', 'trialuser', 30, DATEADD('DAY', -20, CURRENT_DATE), '1'),
 (3, '有合同欠款超期60天以上，请及时催收', 'trialuser', 60, DATEADD('DAY', -45, CURRENT_DATE), '1'),
 (4, '有合同欠款超期60天以上，请及时催收', 'zhangsan', 60, DATEADD('DAY', -2, CURRENT_DATE), '0'),
 (5, '有合同欠款超期60天以上，请及时催收', 'zhangsan', 60, DATEADD('DAY', -30, CURRENT_DATE), '1'),
 (6, '有合同欠款超期90天以上，请及时催收', 'lisi', 90, DATEADD('DAY', -5, CURRENT_DATE), '0'),
 (7, '有合同欠款超期90天以上，请及时催收', 'lisi', 90, DATEADD('DAY', -60, CURRENT_DATE), '1');

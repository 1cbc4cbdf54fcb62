CREATE UNIQUE INDEX `idx_code` ON `shop`.`items` (`code`(10));
ALTER TABLE `items` ADD COLUMN `qty` int(11) NOT NULL DEFAULT 0 AFTER `code`, CHANGE `descr` `note` varchar(100) NULL, MODIFY `price` decimal(8,2) NOT NULL, ADD INDEX ix_qty (qty);
ALTER TABLE items DROP PRIMARY KEY;
UPDATE IGNORE `items` AS i SET i.qty = i.qty + 1, note = DEFAULT WHERE i.code = 'a';

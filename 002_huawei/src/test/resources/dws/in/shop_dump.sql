-- MySQL dump 10.13  Distrib 8.0.32, for Linux (x86_64)
--
-- Host: localhost    Database: shop
/*!40101 SET @OLD_CHARACTER_SET_CLIENT=@@CHARACTER_SET_CLIENT */;
/*!40101 SET NAMES utf8mb4 */;

--
-- Table structure for table `orders`
--

DROP TABLE IF EXISTS `orders`;
CREATE TABLE `shop`.`orders` (
  `id` int(10) unsigned NOT NULL AUTO_INCREMENT COMMENT 'order id',
  `customer_id` bigint(20) NOT NULL DEFAULT '0',
  `price` decimal(10,2) unsigned DEFAULT NULL,
  `rate` float DEFAULT NULL,
  `state` enum('new','paid') NOT NULL DEFAULT 'new',
  `tags` set('a','bb') DEFAULT NULL,
  `note` varchar(200) DEFAULT 'it''s',
  `body` text,
  `img` blob,
  `attrs` json,
  `day` date DEFAULT NULL,
  `created` datetime DEFAULT CURRENT_TIMESTAMP,
  `updated` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_note` (`note`),
  KEY `idx_customer` (`customer_id`,`day`),
  CONSTRAINT `fk_c` FOREIGN KEY (`customer_id`) REFERENCES `customers` (`id`)
) ENGINE=InnoDB AUTO_INCREMENT=3 DEFAULT CHARSET=utf8mb4 ROW_FORMAT=DYNAMIC TABLESPACE ts1;

LOCK TABLES `orders` WRITE;
INSERT INTO `orders` VALUES (1,2,9.50,NULL,'new',NULL,'a',NULL,NULL,NULL,'2024-01-02',NULL,NOW()),(2,3,DEFAULT,1.5,'paid','a','x',NULL,NULL,NULL,NULL,NULL,NOW());
UNLOCK TABLES;
